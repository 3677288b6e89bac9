// Stand-in for the host's selected rows of a list; it serializes to JSON for a page cache.
package kd.bos.entity.datamodel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }

    /** [[pk, rowKey], ...] */
    public String serialize() {
        List<Object[]> rows = new ArrayList<>();
        forEach(row -> rows.add(new Object[]{row.getPrimaryKeyValue(), row.getRowKey()}));
        try {
            return JSON.writeValueAsString(rows);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ListSelectedRowCollection deSerialize(String text) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        try {
            for (List<?> row : JSON.readValue(text, List[].class)) {
                rows.add(new ListSelectedRow(row.get(0), ((Number) row.get(1)).intValue()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
