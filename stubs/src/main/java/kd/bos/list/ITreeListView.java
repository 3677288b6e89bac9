// Stand-in for the host's tree list view: a list with a tree of nodes beside it.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {

    ITreeModel getTreeModel();

    TreeView getTreeView();

    /** Reloads the current node's children and the rows. */
    void refresh();

    /** Reloads a node's children and the rows of the current node. */
    void refreshTreeNode(String nodeId);
}
