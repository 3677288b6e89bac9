// Stand-in for the host's data set: rows read once, in order, from the store's query results; joined in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    /** The flat objects of a query, one row each. */
    public static DataSet of(List<DynamicObject> objects) {
        List<Row> rows = new ArrayList<>();
        objects.forEach(object -> rows.add(new Row(object.values())));
        return new DataSet(rows);
    }

    /** The rows not yet read: iterating reads them, as the host's data set does. */
    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(next++);
    }

    /** A data set of the rows not yet read, read on its own. */
    public DataSet copy() {
        return new DataSet(rows.subList(next, rows.size()));
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    @Override
    public void close() {
        next = rows.size();
    }

    /** A join being built: on(left field, right field) ..., select, finish. */
    public static class JoinDataSet {

        private final DataSet left;
        private final DataSet right;
        private final JoinType type;
        private final List<String[]> on = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;

        JoinDataSet(DataSet left, DataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        public JoinDataSet on(String leftField, String rightField) {
            on.add(new String[]{leftField, rightField});
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        /** Each left row with every right row that matches it; a left join keeps an unmatched left row with nulls. */
        public DataSet finish() {
            List<Row> rightRows = new ArrayList<>();
            right.forEachRemaining(rightRows::add);
            List<Row> joined = new ArrayList<>();
            left.forEachRemaining(leftRow -> {
                List<Row> matches = rightRows.stream().filter(rightRow -> on.stream().allMatch(pair ->
                    leftRow.get(pair[0]) != null && Objects.equals(String.valueOf(leftRow.get(pair[0])), String.valueOf(rightRow.get(pair[1]))))).toList();
                if (matches.isEmpty() && type == JoinType.LEFT) {
                    joined.add(pick(leftRow, null));
                }
                matches.forEach(rightRow -> joined.add(pick(leftRow, rightRow)));
            });
            return new DataSet(joined);
        }

        private Row pick(Row leftRow, Row rightRow) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : leftFields) {
                values.put(field, leftRow.get(field));
            }
            for (String field : rightFields) {
                values.put(field, rightRow == null ? null : rightRow.get(field));
            }
            return new Row(values);
        }
    }
}
