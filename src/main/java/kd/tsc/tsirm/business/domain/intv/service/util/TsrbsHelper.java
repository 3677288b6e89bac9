package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

/**
 * 数据读写工具: reads of the recruitment entities, whole objects with their references.
 */
public class TsrbsHelper {

    private TsrbsHelper() {
    }

    /** The entity's objects that pass the filters, whole (references and entries walkable), id always set. */
    public static List<DynamicObject> selectByFilter(String selectFields, QFilter[] filters, String entityName) {
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(entityName, selectFields, filters)));
    }

    /** The object of that entity with the id, or null. */
    public static DynamicObject selectById(Long id, String entity) {
        return id == null ? null : BaseHelper.selectById(id, entity);
    }

    /** The objects of the entity that pass every filter. */
    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entity) {
        return Arrays.asList(BusinessDataServiceHelper.load(entity, "", filters));
    }

    /** Stores the objects of the entity as they are now. */
    public static void update(DynamicObject[] dynamicObjects, String entityName) {
        SaveServiceHelper.update(dynamicObjects);
    }
}
