// Stand-in for the host's data set row: values by field name or place; a missing value is null.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }
}
