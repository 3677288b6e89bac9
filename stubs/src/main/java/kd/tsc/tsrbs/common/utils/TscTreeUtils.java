// Stand-in for the recruitment services' tree utilities.
package kd.tsc.tsrbs.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.list.ITreeListView;

public class TscTreeUtils {

    /**
     * Focuses the first node below the root, depth first, whose text holds searchText, in the tree cached
     * as JSON in the page cache under the tree control's key, and shows its rows. No such node: a tip.
     */
    public static void searchTalentTree(String searchText, IFormView view, IPageCache pageCache, ITreeListView treeListView) {
        TreeView treeView = treeListView.getTreeView();
        String tree = pageCache.get(treeView.getKey());
        TreeNode found = tree == null || searchText == null || searchText.isBlank() ? null
            : find(JSON.parseObject(tree, TreeNode.class).getChildren(), searchText.trim());
        if (found == null) {
            view.showTipNotification(ResManager.loadKDString("未找到匹配的结果。", "TscTreeUtils_0", "tsc-tsrbs-common"));
            return;
        }
        treeListView.getTreeModel().setCurrentNodeId(found.getId());
        treeView.focusNode(found);
        treeListView.refresh();
    }

    private static TreeNode find(List<TreeNode> nodes, String searchText) {
        for (TreeNode node : nodes == null ? List.<TreeNode>of() : nodes) {
            TreeNode found = node.getText() != null && node.getText().contains(searchText) ? node : find(node.getChildren(), searchText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
