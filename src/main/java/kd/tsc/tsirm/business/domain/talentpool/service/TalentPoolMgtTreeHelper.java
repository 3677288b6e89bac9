package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;

/**
 * 人才库管理树节点
 */
public class TalentPoolMgtTreeHelper {

    /** The root of a pool management tree. */
    public static final String ROOT_ID = "0";

    /** The grouping nodes of public and of private pools: no pool has these ids. */
    public static final String PUBLIC_ID = "-1";
    public static final String PRIVATE_ID = "-2";

    private static final String PROJECT = "tsc-tsirm-business";

    private TalentPoolMgtTreeHelper() {
    }

    public static TreeNode createRoot() {
        return new TreeNode("", ROOT_ID, ResManager.loadKDString("人才库", "TalentPoolMgtTreeHelper_0", PROJECT));
    }

    public static TreeNode getPublicTalentPoolTreeNode() {
        return new TreeNode(ROOT_ID, PUBLIC_ID, ResManager.loadKDString("公共人才库", "TalentPoolMgtTreeHelper_1", PROJECT));
    }

    public static TreeNode getPrivateTalentPoolTreeNode() {
        return new TreeNode(ROOT_ID, PRIVATE_ID, ResManager.loadKDString("个人人才库", "TalentPoolMgtTreeHelper_2", PROJECT));
    }

    /** A pool's node, under its parent pool or else under its type's grouping node; an encrypted one hides the name. */
    public static TreeNode getTreeNode(DynamicObject pool, boolean encryption) {
        long parent = pool.getLong("parent");
        String parentId = parent != 0L ? String.valueOf(parent) : "B".equals(pool.getString("pooltype")) ? PRIVATE_ID : PUBLIC_ID;
        return new TreeNode(parentId, String.valueOf(pool.getLong("id")), encryption ? "******" : pool.getString("name"));
    }
}
