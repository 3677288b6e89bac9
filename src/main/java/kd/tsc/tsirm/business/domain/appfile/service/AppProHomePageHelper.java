package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

/**
 * 我的招聘流程首页: how many candidates in process (filestatus A) of the positions stand at each step. A file's stage
 * (recrustg, a tsrbd_recrustg of its process rqmtproc) has a type (stagetype: filter, interview or hire), and the file
 * stands in it at stgstatus begin, in or end; a file's transfer stands at changestatus C (waiting) or D (changing).
 */
public class AppProHomePageHelper {

    private AppProHomePageHelper() {
    }

    /** Screening: begin (to be screened), in, end (screened). */
    public static Map<String, Integer> getFilterCandidateData(boolean isOwner, Long procId, Object dateRange,
        List<Long> positionIds) {
        return countStage("filter", procId, positionIds);
    }

    /** Interviews: begin (to be arranged), in (to be interviewed), end (interviewed, to be advanced). */
    public static Map<String, Integer> getInterviewCandidateData(boolean isOwner, Long procId, Object dateRange,
        List<Long> positionIds) {
        return countStage("interview", procId, positionIds);
    }

    /** Hiring: begin (to be employed), in (being employed), end. */
    public static Map<String, Integer> getHireCandidateData(boolean isOwner, Long procId, Object dateRange,
        List<Long> positionIds) {
        return countStage("hire", procId, positionIds);
    }

    /** Transfers: begin (waiting, C), in (changing, D). */
    public static Map<String, Integer> getChangeCandidateData(boolean isOwner, Long procId, Object dateRange,
        List<Long> positionIds) {
        Map<String, Integer> counts = newCounts();
        for (DynamicObject appFile : queryInProcess(procId, positionIds, "changestatus")) {
            String status = appFile.getString("changestatus");
            String step = "C".equals(status) ? "begin" : "D".equals(status) ? "in" : null;
            if (step != null) {
                counts.merge(step, 1, Integer::sum);
            }
        }
        return counts;
    }

    private static Map<String, Integer> countStage(String stageType, Long procId, List<Long> positionIds) {
        Map<String, Integer> counts = newCounts();
        for (DynamicObject appFile : queryInProcess(procId, positionIds, "recrustg.stagetype,stgstatus")) {
            String step = appFile.getString("stgstatus");
            if (stageType.equals(appFile.getString("recrustg.stagetype")) && counts.containsKey(step)) {
                counts.merge(step, 1, Integer::sum);
            }
        }
        return counts;
    }

    private static List<DynamicObject> queryInProcess(Long procId, List<Long> positionIds, String fields) {
        if (positionIds == null || positionIds.isEmpty()) {
            return new ArrayList<>();
        }
        QFilter filter = AppFileListHelper.getIsInProcessQFilter().and(new QFilter("position", "in", positionIds));
        if (procId != null && procId != 0L) {
            filter = filter.and(new QFilter("recrustg.rqmtproc", "=", procId));
        }
        return QueryServiceHelper.query("tsirm_appfile", fields, new QFilter[] {filter});
    }

    private static Map<String, Integer> newCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>(4);
        counts.put("begin", 0);
        counts.put("in", 0);
        counts.put("end", 0);
        return counts;
    }
}
