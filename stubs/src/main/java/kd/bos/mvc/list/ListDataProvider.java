// Stand-in for the host's list data provider: reads a list's rows from the store with the list's filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {

    private final List<ListField> listFields = new ArrayList<>();
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    /** The fields the query reads; the stand-in's rows are whole objects, so every field is there. */
    public List<ListField> getListFields() {
        return listFields;
    }

    /** Set by the list before it asks for rows: the listed entity, the filters and the order. */
    public void setQuery(String entityId, List<QFilter> qFilters, String orderBy) {
        this.entityId = entityId;
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    /** The rows from start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(
            BusinessDataServiceHelper.load(entityId, null, qFilters.toArray(new QFilter[0]))));
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(QueryServiceHelper.order(orderBy));
        }
        int from = Math.min(start, rows.size());
        return new DynamicObjectCollection(entityId, rows.subList(from, (int) Math.min(rows.size(), (long) from + limit)));
    }
}
