package kd.tsc.tsirm.business.domain.appfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 投递档案数据: reading application files and keeping their screening-feedback counts.
 */
public class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    /** The whole application file, or null when there is none. */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return BusinessDataServiceHelper.loadSingle(appFileId, "tsirm_appfile");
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
}
