package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 简历筛选业务.
 */
public class ResumefilterBusinessHelper {

    private ResumefilterBusinessHelper() {
    }

    /** The files split, in their order, into those still in process (filestatus A) and the others. */
    public static Pair<List<Long>, List<Long>> checkFileGetEffectiveList(List<Long> appFileIds) {
        Set<Long> inProcess = QueryServiceHelper.query("tsirm_appfile", "id", new QFilter[] {
                new QFilter("id", "in", appFileIds), new QFilter("filestatus", "=", "A")})
            .stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toSet());
        List<Long> effective = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        appFileIds.forEach(appFileId -> (inProcess.contains(appFileId) ? effective : failed).add(appFileId));
        return Pair.of(effective, failed);
    }
}
