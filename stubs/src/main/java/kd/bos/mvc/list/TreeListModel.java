// Stand-in for the host's tree list model: the tree's nodes, the current node, and whether a filter search goes back to the root.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;

public class TreeListModel implements ITreeModel {

    private TreeNode root;
    private Object currentNodeId;
    private boolean gobackToRoot = true;

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }

    /** Whether the root shows is the browser's concern. */
    @Override
    public void setRootVisable(boolean visible) {
    }

    /** The stand-in's tree lists are narrowed by their plugins' filters, not by a grouping property. */
    @Override
    public Object getGroupProp() {
        return null;
    }

    public boolean isGobackToRoot() {
        return gobackToRoot;
    }

    public void setGobackToRoot(boolean gobackToRoot) {
        this.gobackToRoot = gobackToRoot;
    }
}
