// Stand-in for the host's tree list view: a list with a tree of groups beside it.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {

    ITreeModel getTreeModel();

    TreeView getTreeView();

    /** Reloads the rows for the current node. */
    void refresh();
}
