// Stand-in for the host's list column description: the field a column shows; the source of its cells' package events.
package kd.bos.entity.list.column;

import kd.bos.list.IListColumn;

public class AbstractColumnDesc implements IListColumn {

    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    @Override
    public String getListFieldKey() {
        return fieldKey;
    }

    /** Whether a column stays fixed while scrolling is the browser's concern. */
    @Override
    public void setFixed(boolean fixed) {
    }
}
