package kd.tsc.tsirm.business.domain.appfile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 投递档案数据: reading application files and keeping their screening-feedback counts.
 */
public class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    /** The files with their name, candidate resume (appres, with its photo) and position. */
    public static DynamicObject[] queryAppFileNameAndPhoto(List<Long> appFileIds) {
        return BusinessDataServiceHelper.load("tsirm_appfile", "id,name,appres,position",
            new QFilter[] {new QFilter("id", "in", appFileIds)});
    }

    /** The whole application file, or null when there is none. */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return AppFileHelper.queryOne(appFileId);
    }

    /** Whether the file has been given to anyone to screen: a screening task (tsirm_resumefilter) names it. */
    public static boolean isExistFilterTaskByAppFileId(Long appFileId) {
        return QueryServiceHelper.exists("tsirm_resumefilter", new QFilter[] {new QFilter("appfile", "=", appFileId)});
    }

    /** The files' id, name and candidate photo (appres.photo) by file id. */
    public static Map<Long, DynamicObject> getAppFileNameAndPhotoMap(List<Long> appFileIds) {
        Map<Long, DynamicObject> appFiles = new LinkedHashMap<>();
        for (DynamicObject appFile : QueryServiceHelper.query("tsirm_appfile", "id,name,appres.photo",
            new QFilter[] {new QFilter("id", "in", appFileIds)})) {
            appFiles.put(appFile.getLong("id"), appFile);
        }
        return appFiles;
    }

    /**
     * Recounts each file's screening tasks: not fed back yet (status other than "3"), and fed back as suitable,
     * not suitable, transferred to another position or pending (conclusion "1" to "4").
     */
    public static void updateAppFileFilterFeedBackData(List<Long> appFileIds) {
        DynamicObject[] appFiles = BusinessDataServiceHelper.load("tsirm_appfile",
            "nofkfilterfknum,suitfilterfknum,nosuitfilterfknum,tfposfilterfknum,pendfilterfknum",
            new QFilter[] {new QFilter("id", "in", appFileIds)});
        String[] conclusionCounts = {"suitfilterfknum", "nosuitfilterfknum", "tfposfilterfknum", "pendfilterfknum"};
        Map<Long, List<DynamicObject>> tasksByFile = QueryServiceHelper.query("tsirm_resumefilter",
            "appfile,filterfeedbackstatus,filterfeedbackconclusion", new QFilter[] {new QFilter("appfile", "in", appFileIds)})
            .stream().collect(Collectors.groupingBy(task -> task.getLong("appfile")));
        for (DynamicObject appFile : appFiles) {
            int[] counts = new int[conclusionCounts.length + 1];
            for (DynamicObject task : tasksByFile.getOrDefault(appFile.getLong("id"), Collections.emptyList())) {
                if (!"3".equals(task.getString("filterfeedbackstatus"))) {
                    counts[0]++;
                    continue;
                }
                String conclusion = task.getString("filterfeedbackconclusion");
                for (int i = 0; i < conclusionCounts.length; i++) {
                    if (String.valueOf(i + 1).equals(conclusion)) {
                        counts[i + 1]++;
                    }
                }
            }
            appFile.set("nofkfilterfknum", counts[0]);
            for (int i = 0; i < conclusionCounts.length; i++) {
                appFile.set(conclusionCounts[i], counts[i + 1]);
            }
        }
        SaveServiceHelper.save(appFiles);
    }
}
