// Stand-in for the host's tree node: an id, its parent's id, a text and the child nodes.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** Null until a child is added. */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        nodes.forEach(this::addChild);
    }

    /** This node or a descendant at most depth levels below it with that id, or null. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (id != null && id.equals(nodeId)) {
            return this;
        }
        if (children == null || depth <= 0) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
