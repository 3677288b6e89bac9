// Stand-in for the host's business data service: whole objects loaded from the store, as copies.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

/**
 * Each loader here reads the whole stored object and returns a copy, ignoring selectProperties,
 * where the host loads only the selected properties.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Store.rows(entity).stream().filter(row -> QFilter.testAll(filters, row)).map(Store::copy)
            .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject found = Store.find(entity, pk);
        return found == null ? null : Store.copy(found);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        return Store.rows(entity).stream().filter(row -> QFilter.testAll(filters, row)).findFirst().map(Store::copy).orElse(null);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
