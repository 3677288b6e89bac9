package kd.tsc.tsirm.business.domain.intv.service.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据读写帮助类.
 */
public class TsrbsHelper {

    /** The stored object of the entity with the id, read afresh, or null. */
    public static DynamicObject selectById(Long id, String entityName) {
        return BusinessDataServiceHelper.loadSingle(id, entityName);
    }
}
