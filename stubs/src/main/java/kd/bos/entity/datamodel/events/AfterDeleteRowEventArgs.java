// Stand-in for the host's event after entry rows are deleted: the entry and the deleted rows' indexes.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class AfterDeleteRowEventArgs extends EventObject {

    private final int[] rowIndexs;

    public AfterDeleteRowEventArgs(String entryKey, int[] rowIndexs) {
        super(entryKey);
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
