// Stand-in for the host's tree list plugin base: the tree events, and the tree list view and model.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = (ITreeListView) view;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    /** Loads a node's children: a plugin sets them on the event; none set keeps those the node has. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
