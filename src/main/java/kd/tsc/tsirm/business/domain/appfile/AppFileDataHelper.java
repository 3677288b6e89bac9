package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads application files (tsirm_appfilemdl).
 */
public class AppFileDataHelper {

    /** The whole application file, or null. */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return BusinessDataServiceHelper.loadSingle(appFileId, "tsirm_appfilemdl");
    }
}
