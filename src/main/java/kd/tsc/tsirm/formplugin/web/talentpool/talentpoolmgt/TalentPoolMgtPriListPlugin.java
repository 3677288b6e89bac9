/*
 * A tree list plugin for personal talent pools that builds its left tree and right list through
 * TalentPoolMgtBaseListPlugin and TalentPoolMgtPriHelper. Toolbar clicks go through a map from
 * item key to handler. The handlers record the current action under the "operation" page cache key
 * before invoking the platform operation. refreshNode reads that key to choose how nodes reload,
 * and the shared afterBindData reads it to restore the selection. The tree root is created once
 * per page, guarded by an "isFirst" cache flag. Each list query is rebuilt in setFilter from the
 * helper's default filter plus the selected tree node.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人人才库管理list
 */
public class TalentPoolMgtPriListPlugin extends StandardTreeListPlugin {
    /**
     * Each plugin instance maps the toolbar items to its own handlers, so a page acts on itself.
     */
    private final HashMap<String, Consumer<ItemClickEvent>> OPERATION_MAP = new HashMap<>(4);

    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();


    // 工具栏按钮与处理方法的映射
    public TalentPoolMgtPriListPlugin() {
        // Keys must match the toolbar item keys; "tblnew" maps to an empty handler, so clicking it
        // does nothing here.
        OPERATION_MAP.put("tblnew", evt -> tblNew());
        OPERATION_MAP.put("tbldel", evt -> tblDel());
        OPERATION_MAP.put("tblrefresh", evt -> tblRefresh());
        OPERATION_MAP.put("exportbylist", evt -> tblExportListBySelectFields());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick would not receive clicks from the "toolbarap"
        // toolbar.
        addItemClickListeners(new String[]{"toolbarap"});
    }


    /**
     * 初始化构建树根节点,用于构建private 树
     */
    private void initTreeNode() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId("0");
    }

    private boolean isLookUp() {
        // The cast assumes the form was opened with a ListShowParameter.
        return ((ListShowParameter) getView().getFormShowParameter()).isLookUp();
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        IPageCache pageCache = this.getPageCache();
        String operation = pageCache.get("operation");
        // 个人人才库合并成只有一个节点
        TPMTreeDto tpmTreeDto = new TPMTreeDto(false, true, false);
        //如果不为null，则是编码相关操作，的refreshnode,只加载当前+sub还是当前编码值+sub
        if (operation != null) {
            // When an operation is flagged, the root reloads both preset parents, and any other
            // node reloads its own subtree with pool type "B" through the dto's treeNode.
            if (StringUtils.equals(currNodeId, root.getId())) {
                //往数据库里装载正常的data
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadTalentPoolListNode(tpmTreeDto));
            } else {
                tpmTreeDto.setTreeNode(currNode);
                //只加载当前+sub还是当前编码值+sub
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadSubNode(tpmTreeDto, "B"));
            }
        } else {
            //默认刷新节点行为
            TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, tpmTreeDto);
        }
    }

    /**
     * 重写初始化方法，用于初始化树根节点
     *
     * @param e EventObject
     */
    @Override
    public void initializeTree(EventObject e) {
        IPageCache iPageCache = this.getPageCache();
        // The guard stops later initializeTree calls on the same page from replacing the tree that
        // is already loaded.
        if (!HRStringUtils.equals("1",
                iPageCache.get("isFirst"))) {
            //初始化
            initTreeNode();
            iPageCache.put("isFirst", "1");
        }
    }

    /**
     * 过滤面板初始化方法
     *
     * @param args 过滤面板初始化方法
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //查找模式下不要进行这种初始化
        if (isLookUp()) {
            // In lookup mode the recruitment type column keeps its default options.
            return;
        }
        TalentPoolMgtBaseListPlugin.commonRecrutypColumnInit(args, getView());
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //监听字段值改变变化
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            //可以选择是否包含下级数据,在billList执行刷新
            BillList billList = getControl("billlistap");
            // The refresh makes the list run buildTreeListFilter again, which reads the new
            // checkbox value.
            billList.refresh();
        }
    }

    //==================2.执行查询 （单据列表界面，筛选条件的查询按钮被点击时执行）
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    //==================3.*创建数据提供器创建前 （重新实现数据提供器）
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        //使用自定义的数据提供器
        args.setListDataProvider(new TalentPoolMgtPriListDataProvider());
    }

    //==================4.*构建目录列表过虑条件
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        // The base helper adds the node filter after the standard handling and then cancels the
        // event.
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(e, getView());
    }

    //==================5.*设置列表过虑条件
    @Override
    public void setFilter(SetFilterEvent e) {
        //设置返回的排序方式
        e.setOrderBy("level asc ,modifytime desc");
        //清空mainOrgQFilter，避免出现左树右树查询不一致，并将其从树/过滤面板中Qfilters中去除
        e.setMainOrgQFilter(null);
        //获取默认过滤器并添加树和搜索面板的查询条件
        QFilter qFilter = TalentPoolMgtPriHelper.getDefaultFilter(getView());

        //查找模式下额外包含预置节点
        if (isLookUp()) {
            // Lookup mode ORs record 1030 into the filter so it is listed too.
            qFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(1030L));
        }
        //按当前树节点追加过滤条件
        String nodeId = getTreeModel().getCurrentNodeId().toString();
        // The helper receives the current node id, the view and the model, and adds the node-based
        // conditions to qFilter in place.
        talentPoolMgtPriHelper.notRootAddQFilter(qFilter, nodeId, getView(), this.getModel());
        //查询
        e.setCustomQFilters(Collections.singletonList(qFilter));
    }

    //======6.*后台查询数据并绑定完成 （模型重新加载数据之后）
    @Override
    public void afterBindData(EventObject e) {
        // treeListView is the field inherited from StandardTreeListPlugin.
        TalentPoolMgtBaseListPlugin.afterBindData(getView(), getTreeModel(), treeListView);
    }


    /**
     * 过滤面板F7弹出之前
     *
     * @param args 过滤面板F7弹出之前
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // 招聘类型的初始化过滤处理
        TalentPoolMgtBaseListPlugin.filterContainerBeforeF7Select(args, getView());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // A key with no mapping gives null, so the click is ignored.
        Consumer<ItemClickEvent> consumer = OPERATION_MAP.get(evt.getItemKey());
        if (consumer != null) {
            consumer.accept(evt);
        }
    }

    /**
     * 新增人才库，此处不做处理
     */
    private void tblNew() {
    }


    /**
     * 删除
     */
    private void tblDel() {
        // 删除数据后更新树
        getPageCache().put("operation", "delete");
        // The flag is set before the operation runs, so afterBindData keeps the current node and
        // then clears the flag.
        getView().invokeOperation("delete");
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only a close recognized by the helper as the delete confirmation sets the flag again and
        // invokes delete.
        if (talentPoolMgtPriHelper.isDeleteConfirmOperation(event)) {
            tblDel();
        }
    }


    /**
     * 刷新
     */
    private void tblRefresh() {
        //刷新表单和树
        getPageCache().put("operation", "refresh");
        // While "operation" is set, refreshNode takes its operation branch and skips the default
        // refresh behavior.
        getView().invokeOperation("refresh");
    }

    /**
     * 导出
     */
    private void tblExportListBySelectFields() {
        // When isDeleteData reports true for the tree model, a tip is shown and the export
        // operation is not invoked.
        if (talentPoolMgtPriHelper.isDeleteData(getTreeModel())) {
            // 人才库已禁用或者删除，不能执行此操作
            getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return;
        }
        getView().invokeOperation("exportlistbyselectfields");
    }

}
