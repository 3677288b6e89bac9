// Stand-in for the recruitment services' base data helper: whole objects by id from the store.
package kd.tsc.tsrbs.business.domain.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseHelper {

    public static DynamicObject selectById(Long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    public static List<DynamicObject> selectByIdList(List<Long> ids, String entity) {
        return Arrays.asList(BusinessDataServiceHelper.load(entity, "", new QFilter("id", "in", ids).toArray()));
    }
}
