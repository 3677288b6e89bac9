/*
 * Loads the saved management information (process and owner) of a position from
 * tsirm_positionmanage.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 职位管理信息的数据读取
 */
public class PositionManageServiceHelper {

    private PositionManageServiceHelper() {
    }

    /** The management information saved for the position, or null. */
    public static DynamicObject getManageInfoByPositionBo(Long positionId) {
        // Looks the record up by its position reference rather than its own id, and loads only the
        // fields that are copied onto the position.
        return BusinessDataServiceHelper.loadSingle("tsirm_positionmanage", "id,position,recruproc,authorizer",
            new QFilter("position", "=", positionId).toArray());
    }
}
