// Stand-in for the host's event building a tree list's filter for the current node: the filters added narrow the rows.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {

    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The stand-in has no tree filter of its own to cancel: the rows are narrowed by what plugins add. */
    public void setCancel(boolean cancel) {
    }
}
