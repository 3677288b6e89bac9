// Stand-in for the host's table value setter: values for a batch of new entry rows, by field and row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void addField(String name) {
        fields.add(name);
    }

    /** A row of values, in the order the fields were added. */
    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public void set(String field, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(field, value);
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
