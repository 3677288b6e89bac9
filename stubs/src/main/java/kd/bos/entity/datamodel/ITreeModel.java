// Stand-in for the host's tree model of a tree list: the root node and the current node.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    void setRootVisable(boolean visible);

    Object getGroupProp();
}
