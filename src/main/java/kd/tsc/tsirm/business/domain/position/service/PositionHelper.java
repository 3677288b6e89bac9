package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Positions (tsirm_position).
 */
public class PositionHelper {

    /** The position, or null. */
    public static DynamicObject queryOne(long positionId) {
        return BusinessDataServiceHelper.loadSingle(positionId, "tsirm_position");
    }
}
