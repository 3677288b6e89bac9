// Stand-in for the host's selected list row: the row's primary key and its index on the list's page.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private Object primaryKeyValue;
    private int rowKey = -1;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.rowKey = rowKey;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** The row's index on the list's page, -1 when it is not there. */
    public int getRowKey() {
        return rowKey;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
