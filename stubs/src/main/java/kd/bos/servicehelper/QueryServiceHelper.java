// Stand-in for the host's query service: flat rows keyed by the selected field strings, read from the store.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    /** One row per stored object, or per row of the first entry a selected field reaches into. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys) {
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        String[] fields = selectFields.split(",");
        String[][] paths = new String[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            paths[i] = pathAndAlias(fields[i]);
        }
        List<DynamicObject> rows = Store.rows(entity);
        rows.removeIf(row -> !QFilter.testAll(filters, row));
        if (orderBys != null && !orderBys.isBlank()) {
            rows.sort(order(orderBys));
        }
        for (DynamicObject row : rows) {
            String entry = null;
            for (String[] path : paths) {
                String head = path[0].split("\\.")[0];
                if (entry == null && row.get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                }
            }
            List<DynamicObject> entryRows = entry == null ? List.of() : row.getDynamicObjectCollection(entry);
            if (entryRows.isEmpty()) {
                result.add(flat(entity, row, null, null, paths));
            }
            for (DynamicObject entryRow : entryRows) {
                result.add(flat(entity, row, entry, entryRow, paths));
            }
        }
        return result;
    }

    /** The query's rows as a data set; algoKey only names the query. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBys) {
        return DataSet.of(query(entity, selectFields, filters, orderBys));
    }

    /** At most top rows; a negative top takes all. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBys, int top) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, orderBys);
        return DataSet.of(top < 0 || top >= rows.size() ? rows : rows.subList(0, top));
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return Store.rows(entity).stream().anyMatch(row -> QFilter.testAll(filters, row));
    }

    /** A selected field is "path", "path as alias" or "path alias". */
    private static String[] pathAndAlias(String field) {
        return field.trim().split("\\s+(?:(?i)as\\s+)?");
    }

    /** One flat row: each selected field's path and alias, as pathAndAlias splits them. */
    private static DynamicObject flat(String entity, DynamicObject row, String entry, DynamicObject entryRow, String[][] paths) {
        DynamicObject out = new DynamicObject(entity);
        for (String[] parts : paths) {
            String path = parts[0];
            List<Object> values = entry != null && path.startsWith(entry + ".")
                ? QFilter.values(entryRow, path.substring(entry.length() + 1)) : QFilter.values(row, path);
            Object value = values.isEmpty() ? null : values.get(0);
            out.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return out;
    }

    /** The stored objects in order of the given fields, selected or not; a reference orders by its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Comparator<DynamicObject> order(String orderBys) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String orderBy : orderBys.split(",")) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(row -> (Comparable) (row.get(parts[0]) instanceof DynamicObject
                ? ((DynamicObject) row.get(parts[0])).getPkValue() : row.get(parts[0])),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        return order;
    }
}
