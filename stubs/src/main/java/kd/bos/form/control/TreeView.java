// Stand-in for the host's tree control: nodes added, focused and shown go to the browser.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    /** Logs the node with the nodes below it: id(text) [children ...]. */
    public void addNode(TreeNode node) {
        log("addNode", describe(node));
    }

    private static String describe(TreeNode node) {
        StringBuilder out = new StringBuilder(node.getId() + "(" + node.getText() + ")");
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            List<String> children = new ArrayList<>();
            node.getChildren().forEach(child -> children.add(describe(child)));
            out.append(' ').append(children);
        }
        return out.toString();
    }

    public void focusNode(TreeNode node) {
        log("focusNode", node.getId());
    }

    public void showNode(String nodeId) {
        log("showNode", nodeId);
    }
}
