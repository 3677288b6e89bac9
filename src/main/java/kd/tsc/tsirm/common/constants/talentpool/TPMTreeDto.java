/*
 * Carries what one load of the pool management tree needs. Which branches to build and whether the
 * load follows a delete are fixed at construction; whether lower pools are included, encryption
 * and the node being loaded can be set afterwards. getSubQFilter reads the tree node to limit a
 * load to the pools below it.
 */
package kd.tsc.tsirm.common.constants.talentpool;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 人才库管理树的加载参数: which branches to build (public, private), whether the load follows a
 * delete, whether pools below a node are loaded (by default they are), and the node being loaded.
 */
public class TPMTreeDto {

    private final boolean pubTPM;
    private final boolean priTPM;
    /**
     * True unless a caller turns it off.
     */
    private boolean containLower = true;
    private boolean encryption;
    /**
     * Fixed by the constructor; there is no setter.
     */
    private final boolean fromDelete;
    private String poolType;
    /**
     * When its id is all digits, getSubQFilter keeps only pools whose longnumber lies below that
     * pool; null or a grouping id such as -1 loads the whole type.
     */
    private TreeNode treeNode;
    private List<Long> notContainIds;
    private String pageNumber;

    public TPMTreeDto(boolean pubTPM, boolean priTPM, boolean fromDelete) {
        this.pubTPM = pubTPM;
        this.priTPM = priTPM;
        this.fromDelete = fromDelete;
    }

    public boolean isPubTPM() {
        return pubTPM;
    }

    public boolean isPriTPM() {
        return priTPM;
    }

    public boolean isContainLower() {
        return containLower;
    }

    public void setContainLower(boolean containLower) {
        this.containLower = containLower;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean getFromDelete() {
        return fromDelete;
    }

    public String getPoolType() {
        return poolType;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public List<Long> getNotContainIds() {
        return notContainIds;
    }

    public String getPageNumber() {
        return pageNumber;
    }
}
