// Stand-in for the host's selected list row: the row's primary key.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
