// Stand-in for the host's tree control: nodes added, focused and shown go to the browser.
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    public void addNode(TreeNode node) {
        log("addNode", node.getId());
    }

    public void focusNode(TreeNode node) {
        log("focusNode", node.getId());
    }

    public void showNode(String nodeId) {
        log("showNode", nodeId);
    }
}
