// Stand-in for the HR platform's data service of one entity: reads go to the host's service helpers, so the store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The whole object with this id (references and entries as objects), or null. */
    public DynamicObject loadSingle(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter("id", "=", pk).toArray());
    }

    /** The first object that matches, loaded whole, or null. */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, fields, filters);
    }

    public boolean isExists(Object pk) {
        return QueryServiceHelper.exists(entityName, new QFilter("id", "=", pk).toArray());
    }

    /** Flat rows keyed by the selected field strings, as QueryServiceHelper gives them. */
    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, fields, filters);
    }

    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, fields, filters, orderBy);
    }

    /** Whole objects that match, in the order given, where one is given. */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, fields, filters);
        if (orderBy != null && !orderBy.isBlank()) {
            Arrays.sort(rows, QueryServiceHelper.order(orderBy));
        }
        return rows;
    }
}
