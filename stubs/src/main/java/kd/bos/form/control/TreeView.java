// Stand-in for the host's tree control: focusing a node is sent to the browser (the view's log).
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.base.BaseView;

public class TreeView extends Control {

    public void focusNode(TreeNode node) {
        if (getView() instanceof BaseView) {
            ((BaseView) getView()).log("focusNode " + getKey() + ": " + node.getId());
        }
    }
}
