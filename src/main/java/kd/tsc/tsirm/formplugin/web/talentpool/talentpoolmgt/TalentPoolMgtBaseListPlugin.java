/*
 * Static helpers shared by the talent pool tree list plugins, which pass in their view, tree model
 * and event objects. Tree loading runs loadTalentPoolListNode or defaultRefreshNode, then
 * loadSubNode, then getTalentPoolListNode, which queries pool records, turns them into nodes with
 * objToTreeNodeMap and links parents to children with getChildrenNodeList. The loading steps share
 * state through one mutable TPMTreeDto: its encryption, containLower and treeNode values are set
 * by one step and read by a later one. The other helpers cover the recruitment type filter, the
 * list filter for the selected node, the node checks before new or copy, and restoring the tree
 * after binding. The page cache keys "operation", "insertId", "parentID", "currentNodeId" and
 * "pooltype" link those helpers to the plugin's toolbar operations.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 人才库管理基类
 */
public class TalentPoolMgtBaseListPlugin {

    /**
     * 默认刷新节点行为
     *
     * @param currNodeId 获取当前节点
     * @param tpmTreeDto tree dto
     */
    public static void defaultRefreshNode(RefreshNodeEvent re, TreeNode root, String currNodeId,
                                          TreeNode currNode, TPMTreeDto tpmTreeDto) {
        //对编码相关的特殊处理:如果当前节点有子节点的情况下不动，没有子节点的情况下在原来数据的基础上加载一遍DB
        if (currNode.getChildren() != null && !currNode.getChildren().isEmpty()) {
            // After a delete the cached children may be stale, so the current node is reloaded
            // from the database; containLower is forced to true because loadSubNode returns an
            // empty list without it.
            if (tpmTreeDto.getFromDelete()) {
                tpmTreeDto.setTreeNode(currNode);
                tpmTreeDto.setContainLower(true);
                re.setChildNodes(loadSubNode(tpmTreeDto, tpmTreeDto.getPoolType()));
            } else {
                // Any other refresh of an expanded node reuses the children already in the tree
                // and runs no query.
                re.setChildNodes(currNode.getChildren());
            }
        } else {
            // A node with no children is reloaded only when it is the root; any other leaf gets an
            // empty list.
            if (StringUtils.equals(currNodeId, root.getId())) {
                //往数据库里装载正常的data
                re.setChildNodes(loadTalentPoolListNode(tpmTreeDto));
            } else {
                re.setChildNodes(new ArrayList<>());
            }
        }
    }

    /**
     * 获取树的根节点
     *
     * @return List<TreeNode>
     */
    public static List<TreeNode> loadTalentPoolListNode(TPMTreeDto treeDto) {
        //第一层:默认展示两个树节点 -- 公共人才库,个人人才库
        List<TreeNode> treeSysPresetNodes = new ArrayList<>();
        // 公共人才库需要查安全级别
        if (treeDto.isPubTPM()) {
            // 首先获取公共人才库临时的父节点
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode();
            // 在父节点下追加子节点
            // 非超级用户且开启安全配置时需要加密
            treeDto.setEncryption(!TalentPoolMgtPermHelper.isSuperUser() && TalentPoolMgtPermHelper.querySecurityConf());
            // The encryption flag must be set on the dto before this call, because
            // objToTreeNodeMap reads it through treeDto.isEncryption().
            List<TreeNode> treeNodes = loadSubNode(treeDto, treeDto.getPoolType());
            // An empty result still adds the preset parent below; it just has no children.
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }

        // 私有人才库不用查安全级别
        if (treeDto.isPriTPM()) {
            // 首先获取个人人才库临时的父节点
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPrivateTalentPoolTreeNode();
            // 在父节点下追加子节点
            treeDto.setEncryption(false);
            // The dto is shared by both branches, so encryption was reset to false just above;
            // otherwise the public branch's value would carry over to the private nodes.
            List<TreeNode> treeNodes = loadSubNode(treeDto, "B");
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }

        // The public parent comes before the private one, and the list is empty when neither flag
        // is set.
        return treeSysPresetNodes;
    }


    /**
     * 获取子Node
     */
    public static List<TreeNode> loadSubNode(TPMTreeDto treeDto, String poolType) {
        //判断是否包含下级,是才取TALENTPOOL下级节点
        return treeDto.isContainLower() ? getTalentPoolListNode(TalentPoolMgtQFilterHelper
                .getSubQFilter(treeDto, poolType), treeDto) : new ArrayList<>();
    }

    /**
     * Builds nodes from the given filter and changes that filter in place with OR or AND terms
     * before the query runs.
     */
    public static List<TreeNode> getTalentPoolListNode(QFilter qFilter, TPMTreeDto treeDto) {
        List<Long> notContainIds = treeDto.getNotContainIds();
        //没有需要排除的节点时,按页面追加已分配的预置人才库
        if (ObjectUtils.isEmpty(notContainIds)) {
            // With no exclusions, an OR term widens the filter to the preset pools allocated to
            // the tsirm_talentpoolmgt_onjob or tsirm_talentpoolmgt_dimi page; any other page
            // number adds nothing.
            if ("tsirm_talentpoolmgt_onjob".equals(treeDto.getPageNumber())) {
                qFilter.or("id", "in", TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED);
            } else if ("tsirm_talentpoolmgt_dimi".equals(treeDto.getPageNumber())) {
                qFilter.or("id", "in", TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        } else {
            // Only the first id in notContainIds is excluded; later entries have no effect on the
            // filter.
            qFilter.and("id", "!=", notContainIds.get(0));
        }
        //根据qfilter和selectProperty查询出当前加载的树列表
        DynamicObject[] objects = TalentPoolMgtHelper.talentPoolMgtServiceHelper.query(
                TalentPoolMgtHelper.selectProperties(), new QFilter[]{qFilter}, "createtime");
        //根据树的dto和工具类创建树
        LinkedHashMap<Long, TreeNode> nodeHashMap = objToTreeNodeMap(objects, treeDto.isEncryption());
        //设置父隶关系,并返回树的list
        return getChildrenNodeList(nodeHashMap, treeDto.getTreeNode());
    }

    /**
     * Each node whose parent is also in the map is attached under that parent. The nodes whose
     * parent is missing are returned. Example: for map {5 with parent "0", 7 with parent "5"} and
     * currNode null, 7 goes under 5 and the result is [5]; with currNode id "3" the result is
     * empty. Every parent id must parse as a long, or a NumberFormatException is thrown.
     */
    public static List<TreeNode> getChildrenNodeList(LinkedHashMap<Long, TreeNode> maps, TreeNode currNode) {
        List<TreeNode> parentNodes = new ArrayList<>(maps.size());
        for (Map.Entry<Long, TreeNode> map : maps.entrySet()) {
            TreeNode value = map.getValue();
            // The parent is not among the queried records, so this node is a top-level candidate.
            if (maps.get(Long.parseLong(value.getParentid())) == null) {
                //当前节点为根节点或需要载入对应子节点(非展开操作)
                if (currNode == null || HRStringUtils.equals(currNode.getId(), value.getParentid())) {
                    parentNodes.add(value);
                }
            } else {
                // Map order is ascending id, so children are attached in ascending id order.
                maps.get(Long.parseLong(value.getParentid())).addChild(value);
            }
        }
        return parentNodes;
    }

    /**
     * One node per record, keyed by id, with encryption decided per record. When encryption is on
     * and the user's security object exists, a record whose seclevel.index is at least the user's
     * index is not encrypted. Example: user index 2 with pool level 3 gives false, and pool level
     * 1 stays true. With no user security object every node keeps the original flag.
     */
    public static LinkedHashMap<Long, TreeNode> objToTreeNodeMap(DynamicObject[] objects, boolean originalEncryption) {
        LinkedHashMap<Long, TreeNode> nodeHashMap = Maps.newLinkedHashMapWithExpectedSize(objects.length);
        boolean encryption = originalEncryption;
        DynamicObject userSecurityObj = TalentPoolMgtPermHelper.queryUserSecurityLevel();
        // Sorting by id fixes the LinkedHashMap's insertion order, whatever order the query
        // returned.
        List<DynamicObject> list = Arrays.stream(objects).sorted(Comparator.comparing(object -> object.getLong("id"))).collect(Collectors.toList());
        for (DynamicObject dynamicObject : list) {
            //如果需要加密,接下去判断是否具有人才库的查看安全级别
            if (originalEncryption && userSecurityObj != null) {
                //如果登录用户的查看安全级别小于等于人才库的安全级别,不需要加密
                if (dynamicObject.getLong("seclevel.index")
                        >= userSecurityObj.getLong("index")) {
                    encryption = false;
                }
            }
            TreeNode treeNode = TalentPoolMgtTreeHelper.getTreeNode(dynamicObject, encryption);
            nodeHashMap.put(dynamicObject.getLong("id"), treeNode);
            // The flag is reset here so that one record's exemption does not carry over to the
            // next record.
            encryption = originalEncryption;
        }
        return nodeHashMap;
    }

    /**
     * 招聘类型数据初始化(公共和部门都有,逻辑是一样的)
     *
     * @param args 通用的参数
     * @param view 当前页面
     */
    public static void commonRecrutypColumnInit(FilterContainerInitArgs args, IFormView view) {
        // The cast throws if "recrutyp.name" is not a CommonFilterColumn.
        CommonFilterColumn orgColumn = (CommonFilterColumn) args.getFilterColumn("recrutyp.name");
        //招聘类型数据的初始化
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        // The recruitment type options come from hbss_recrutyp by id, limited by the page
        // parameter through getRecrutypQFilter.
        QFilter qFilter = TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true);
        ListFilterCommonHelper.generalCommonColumnInit(orgColumn,
                qFilter.toArray(), "hbss_recrutyp", "id");
    }

    /**
     * 构建树列表过滤条件,非根节点及预置节点按当前节点(可含下级)过滤
     *
     * @param ble 建立树目录qf事件
     */
    public static void buildTreeListFilter(BuildTreeListFilterEvent ble, IFormView view) {
        // Long.valueOf throws for a non-numeric node id.
        String nodeId = ble.getNodeId().toString();
        DynamicObject[] dynamicObject = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
        // With no record the method returns without cancelling, so the event's default filtering
        // stays.
        if (dynamicObject.length == 0) {
            return;
        }
        // The lookup runs first, so the root "0" and the preset nodes 1020 and 1030 are cancelled
        // without a filter only when a record was found for them.
        if (HRStringUtils.equals(nodeId, "0") || "1020".equals(nodeId) || "1030".equals(nodeId)) {
            ble.setCancel(true);
            return;
        }
        // Matches the node itself; the OR below adds its lower levels when requested.
        QFilter qFilter = new QFilter("id", "=", Long.valueOf(nodeId));
        //如果包含子级的话,重新设置子级的qfilter
        boolean containLower = (boolean) view.getModel().getValue("iscontainlower1");
        if (containLower) {
            String longNumber = dynamicObject[0].getString("longnumber");
            // Any record whose longnumber starts with the selected node's longnumber is included,
            // so the whole subtree is listed.
            qFilter.or("longnumber", "like", longNumber + "%");
        }
        ble.addQFilter(qFilter);
        ble.setCancel(true);
    }

    /**
     * 新增/复制校验
     */
    public static void saveCheck(IFormView view, ITreeModel model, String poolType, BeforeDoOperationEventArgs args) {
        // Only "new" and "copy" are checked. An empty node id returns at once and caches nothing.
        // The root "0" skips the record lookup and the level check but is still cached.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (HRStringUtils.equals("copy", formOperate.getOperateKey())
                || HRStringUtils.equals("new", formOperate.getOperateKey())) {
            String currentNodeId = (String) model.getCurrentNodeId();
            // 真实节点下能操作
            if (ObjectUtils.isEmpty(currentNodeId)) {
                return;
            }
            // 不是根节点的情况再查实际对象
            if (!HRStringUtils.equals(currentNodeId, "0")) {
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(currentNodeId));
                // No record found for the node cancels the operation with TPM_23.
                if (dynamicObjects.length == 0) {
                    args.setCancel(true);
                    // 人才库已被删除或禁用
                    view.showErrorNotification(TalentPoolMgtEnum.TPM_23.getValue());
                    return;
                }
                // 新增或者复制需要校验节点层级
                if (HRStringUtils.equals("copy", formOperate.getOperateKey())
                        || HRStringUtils.equals("new", formOperate.getOperateKey())) {
                    // The limit is 10 levels: a node at level 9 passes, while level 10 or more
                    // cancels with TPM_6.
                    if (dynamicObjects[0].getLong("level") >= 10L) {
                        args.setCancel(true);
                        // 新增失败！人才库节点层级已经达到上限
                        view.showErrorNotification(TalentPoolMgtEnum.TPM_6.getValue());
                        return;
                    }
                }
            }
            // These two values are stored only when the operation was not cancelled above.
            view.getPageCache().put("currentNodeId", currentNodeId);
            view.getPageCache().put("pooltype", poolType);
        }
    }


    /**
     * 操作后重新初始化树根节点
     *
     * @param treeModel 当前树
     */
    private static void afterOpInitTree(ITreeModel treeModel) {
        // A fresh root replaces the old tree and "0" is selected, so every loaded child is dropped
        // and reloaded on demand.
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        treeModel.setRoot(root);
        treeModel.setCurrentNodeId("0");
    }

    /**
     * 绑定完数据
     *
     * @param view         当前视图
     * @param treeModel    ITreeModel
     * @param treeListView ITreeListView
     */
    public static void afterBindData(IFormView view, ITreeModel treeModel, ITreeListView treeListView) {
        // The method branches on the "operation" page cache key: "new" places the tree at the
        // inserted node, and any other value restores the current node.
        String currentNodeId = String.valueOf(treeModel.getCurrentNodeId());
        IPageCache pageCache = view.getPageCache();
        if (HRStringUtils.equals(pageCache.get("operation"), "new")) {
            //新增后若树中找不到新节点,则定位到父节点并重建树;否则直接定位并刷新新节点
            String newID = pageCache.get("insertId");
            TreeNode root = treeModel.getRoot();
            // The new id is searched for up to 20 levels below the root.
            TreeNode newTreeNode = root.getTreeNode(newID, 20);
            // parentID is removed in this branch, but "operation" and "insertId" stay in the
            // cache.
            if (newTreeNode == null) {
                String parentID = pageCache.get("parentID");
                view.getPageCache().remove("parentID");
                if (HRStringUtils.isNotEmpty(parentID) && HRStringUtils.isNotEmpty(newID)) {
                    // The tree is rebuilt and the list refreshed only when both the parent id and
                    // the new id are known.
                    afterOpInitTree(treeModel);
                    treeModel.setCurrentNodeId(parentID);
                    treeListView.refresh();
                }
            } else {
                // Once the new node is found, all three keys are cleared so the next bind takes
                // the else branch.
                view.getPageCache().remove("parentID");
                view.getPageCache().remove("operation");
                view.getPageCache().remove("insertId");
                treeModel.setCurrentNodeId(newID);
                treeListView.refreshTreeNode(newID);
            }
        } else {
            //显示当前节点
            treeListView.getTreeView().showNode(currentNodeId);
            //在选择根节点的时候隐藏checkbox框
            view.setVisible(!StringUtils.equals(currentNodeId, "0"), new String[]{"iscontainlower1"});
            //根节点时默认聚焦第一个子节点
            if (StringUtils.equals(currentNodeId, "0")) {
                // The root must have at least one child here, or get(0) throws.
                treeListView.getTreeView().focusNode(treeModel.getRoot().getChildren().get(0));
            }
            if (StringUtils.equals(currentNodeId, "0")) {
                treeListView.getTreeView().focusNode(treeModel.getRoot().getChildren().get(0));
            }
            // The preset nodes 1020 and 1030 also hide the include-lower checkbox.
            if (StringUtils.equals(currentNodeId, "1020") || StringUtils.equals(currentNodeId, "1030")) {
                view.setVisible(false, new String[]{"iscontainlower1"});
            }
            // After a delete the current node stays selected and the operation flag is cleared.
            if (HRStringUtils.equals(pageCache.get("operation"), "delete")) {
                treeModel.setCurrentNodeId(currentNodeId);
                view.getPageCache().remove("operation");
            }
        }
    }


    /**
     * 过滤面板F7弹出之前
     *
     * @param args 过滤面板F7弹出之前
     */
    public static void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args, IFormView view) {
        //招聘类型的初始化过滤处理
        if (args.getFieldName().contains("recrutyp")) {
            //招聘类型的控制逻辑
            String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view.getParentView());
            // The page parameter is read from the parent view here, whereas
            // commonRecrutypColumnInit reads it from the view itself.
            args.addCustomQFilter(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true));
        }
    }
}
