package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 职位.
 */
public class PositionHelper {

    private PositionHelper() {
    }

    /** The whole position, or null when there is none. */
    public static DynamicObject queryOne(long positionId) {
        return BusinessDataServiceHelper.loadSingle(positionId, "tsirm_position");
    }
}
