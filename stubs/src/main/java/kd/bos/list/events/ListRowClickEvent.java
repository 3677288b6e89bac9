// Stand-in for the host's list row click: the row; a plugin may cancel what the host does next.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class ListRowClickEvent extends EventObject {

    private final ListSelectedRow currentListSelectedRow;
    private boolean cancel;

    public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow) {
        super(source);
        this.currentListSelectedRow = currentListSelectedRow;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
