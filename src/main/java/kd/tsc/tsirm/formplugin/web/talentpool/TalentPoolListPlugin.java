/*
 * Drives a tree-and-list page of standard resumes grouped by talent pool: it builds the pool tree,
 * turns the selected node, the user's org and data-rule permissions and record status into list
 * filters, and runs the store, remove and recommend-to-position actions. Those actions run in
 * rounds. beforeDoOperation validates the selection. afterDoOperation opens a modal picker.
 * closedCallBack re-invokes a "_right" operation carrying the picked rows. afterDoOperation then
 * routes that operation to operateReserveRecord or recommend2Position, which work synchronously up
 * to 100 pairs and hand larger batches to an async service. The page cache carries state between
 * these rounds, including the candidate ids and a resume-to-pool map used to detect concurrent
 * changes.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsirm.formplugin.service.TalentPoolAsyncService;
import kd.tsc.tsirm.formplugin.service.TalentPoolService;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 人才库
 *
 */
public class TalentPoolListPlugin extends AbstractTreeListPlugin {

    /**
     * Cap on the candidate name length used in modal captions; longer names are cut to this many
     * characters.
     */
    private static final int FULLNAMEMAXLENGTH = 40;
    /**
     * Page-cache key for the comma-separated candidate ids chosen for the current store, remove or
     * recommend round; written by selectTalentPool and selectPositions, read back by
     * operateReserveRecord and recommend2Position.
     */
    private static final String CANDIDATEIDSWITHRIGHTS = "candidateidswithrights";

    private static final Log logger = LogFactory.getLog(TalentPoolListPlugin.class);

    /**
     * Encoded style value handed unchanged to the split panel's "cstyles" metadata in
     * afterBindData.
     */
    private static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbltjb2wtaWQ9J21lcmdlbGlzdGNvbHVtbmFwJ10gLkNlbGxDbGFzc19jb21iaW5lZEZpZWxkX3JlbmRlcl8yWGxxIC5DZWxsQ2xhc3NfY29tYmluZWRJdGVtXzIxVWkge1xub3ZlcmZsb3c6aGlkZGVuO1xuZmxleC1ncm93OiAwO1xufVxuW2NvbC1pZD0nbWVyZ2VsaXN0Y29sdW1uYXAnXSAuQ2VsbENsYXNzX2NvbWJpbmVkRmllbGRfcmVuZGVyXzJYbHEgLkNlbGxDbGFzc19jb21iaW5lZEl0ZW1fMjFVaTpudGgtY2hpbGQoMiksXG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgzKSAge1xuZmxleC1zaHJpbms6IDA7XG5mbGV4LWdyb3c6IDA7XG59XG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgyKSBpbWd7XG53aWR0aDogMTJweDtcbmhlaWdodDogMTJweDtcbm1hcmdpbi1yaWdodDogLTFweDtcbn0ifQ==";

    /**
     * Suffix appended to an action id to form the extra closeCallBackSwitch cases that reload
     * candidate ids from the page cache before reopening a picker.
     */
    private static final String NOTBTNKEY = "<>";

    /**
     * Hooks clicks on the filter container and Enter in the search box, so search below receives
     * the typed text.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        addClickListeners("filtercontainerap");
        Search searchListener = this.getControl("searchap");
        searchListener.addEnterListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Map<String, Object> ctrl = new HashMap<>(1);
        ctrl.put("cstyles", CUSTOM_STYLE);
        // Pushes the custom style onto the split panel each time data is bound, so it is reapplied
        // after every rebind.
        getView().updateControlMetadata("splitpanelap1", ctrl);
        String currentNodeId = (String) this.getTreeModel().getCurrentNodeId();
        // 1020、1030节点不显示包含下级
        getView().setVisible((!StringUtils.equals(currentNodeId, "1020")) && (!StringUtils.equals(currentNodeId, "1030")), "iscontainlower1");
        // Runs after binding so the primary keys of the rows just loaded are available to
        // snapshot.
        this.cacheCurrentPage();

    }

    /**
     * 将当前页标准简历id与其储备的人才库id进行缓存
     */
    private void cacheCurrentPage() {
        // Collects every row of the current list page, not only the selected ones; their primary
        // keys are standard resume ids.
        ListSelectedRowCollection currentListAllRowCollection = getCurrentListAllRowCollection();
        Object[] primaryKeyValues = currentListAllRowCollection.getPrimaryKeyValues();
        // 获取当前页面所有标准简历id和人才库id
        List<DynamicObject> stdList = TsrbsHelper.selectByFilter("id,talentpool.fbasedataid", new QFilter[]{new QFilter("id", "in", primaryKeyValues)}, "tsirm_stdrsm");
        // 构建标准简历和其储备的人才库之间的映射
        Map<Long, List<Long>> stdReserveMap = Maps.newHashMapWithExpectedSize(stdList.size());
        // Groups each resume's multi-valued talentpool entries into a list of pool ids; for
        // example resume 7 with two entries becomes 7 -> [p1, p2].
        stdList.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject.getDynamicObjectCollection("talentpool")))
                .forEach((stdId, dynamicObjectCollection) -> {
                    stdReserveMap.put(stdId, dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()));
                });

        // 获取缓存的标准简历和其储备的人才库之间的映射
        String preCache = getPageCache().get("currentNodeId");
        Map<Long, List<Long>> needUpdateMap = Maps.newHashMapWithExpectedSize(stdList.size());
        Map<Long, List<Long>> currentReserveMap = new HashMap<>();
        // On the first bind there is no snapshot, so the map is built only from the current page.
        if (!HRStringUtils.isBlank(preCache)) {
            currentReserveMap = SerializationUtils.deSerializeFromBase64(this.getPageCache().get("currentNodeId"));

            // 已缓存且当前页也有人才库的标准简历，沿用缓存中的映射，不再取当前查询结果
            currentReserveMap.forEach((stdId, list) -> {
                List<Long> currentIdList = stdReserveMap.get(stdId);
                if (CollectionUtils.isEmpty(currentIdList)) {
                    return;
                }

                needUpdateMap.put(stdId, list);
                stdReserveMap.remove(stdId);
            });
        }

        // 构建预备更新的映射
        currentReserveMap.putAll(stdReserveMap);
        // Applied last so the cached lists of already-known resumes win over anything putAll just
        // copied from the current query.
        currentReserveMap.putAll(needUpdateMap);

        // 映射数据缓存到页面
        this.getPageCache().put("currentNodeId", SerializationUtils.serializeToBase64(currentReserveMap));
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        TreeListModel treeListModel = (TreeListModel) treeListView.getTreeModel();
        // Turns off the tree model's return-to-root behaviour after a filter search, so the
        // current node stays in use.
        treeListModel.setGobackToRoot(false);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // Without talent pool permission the form open is cancelled. The form id is still set
        // below either way.
        boolean noPermission = !CheckPermissionHelper.getInstance().checkTstpmPermission();
        if (noPermission) {
            preOpenFormEventArgs.setCancel(true);
        }
        ListShowParameter parameter = (ListShowParameter) preOpenFormEventArgs.getSource();
        // Whatever list was requested, the page is opened with this tree-list form.
        parameter.setFormId("tsirm_talentpool_treelist");

    }

    @Override
    public void initializeTree(EventObject eventObject) {
        logger.info("TalentPoolListPlugin.initializeTree.start");
        TreeView treeView = getView().getControl("treeview");
        // Builds the tree once when the tree control is initialised; see createTalentTree for the
        // root and focus handling.
        createTalentTree(treeView);
        logger.info("TalentPoolListPlugin.initializeTree.end");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 主页面跳转进来传的参数
        setHomePageJumpParam(args);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        // Only the gender column's option query is narrowed, to entries whose enable flag is "1".
        if (HRStringUtils.equals("gender", fieldName)) {
            QFilter qfilter = new QFilter("enable", "=", "1");
            args.getQFilters().add(qfilter);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        long sTime = System.currentTimeMillis();
        // Timing is logged around the parent call only; this plugin adds no logic to the data
        // provider.
        super.beforeCreateListDataProvider(args);
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.beforeCreateListDataProvider.duration->{}", eTime - sTime);

    }

    @Override
    public void search(SearchEnterEvent event) {
        super.search(event);
        String searchText = event.getText();
        final IFormView view = this.getView();
        final IPageCache pageCache = this.getPageCache();
        final ITreeListView treeListView = this.getTreeListView();
        // Tree search is delegated entirely; the view, page cache and tree view are passed so the
        // helper can refocus nodes and use cached tree data.
        TscTreeUtils.searchTalentTree(searchText, view, pageCache, treeListView);
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        long sTime = System.currentTimeMillis();
        super.buildTreeListFilter(buildTreeListFilterEvent);
        // Node ids are strings; besides real pool ids they include the special ids "0", "1020" and
        // "1030" handled in buildTreeFilter.
        String talentPoolId = (String) buildTreeListFilterEvent.getNodeId();
        treeListView.getTreeModel().getGroupProp();
        // 记录当前查询的数据状态
        this.getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        DynamicObject dynObj = TalentListDaoHelper.getInstance().getTalentPool(talentPoolId);
        // A missing pool or one without a number means the node was deleted since the tree was
        // built. The id = 0 filter makes the list show no rows.
        if (dynObj == null || dynObj.get("number") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。", "TALENTLIST_22", "tsc-tsirm-formplugin"));
            buildTreeListFilterEvent.addQFilter(new QFilter("id", "=", 0));
            return;
        }
        // Placeholder creator id passed to getSubTalentPool when the pool record has no creator.
        long creator = -9999999999L;
        if (dynObj.getDynamicObject("creator") != null) {
            creator = dynObj.getDynamicObject("creator").getLong("id");
        }
        // Fetches the selected pool together with its sub-pools; only these ids, intersected with
        // the permitted ones, can appear in the "in" filter.
        DynamicObject[] dynObjAllChild = TalentListDaoHelper.getInstance().getSubTalentPool(talentPoolId, dynObj, creator);
        ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        // Pools the user may use for the standard resume entity under that permission item, scoped
        // to the bill form the page was opened with.
        DynamicObject[] hasPermTalentPools = CheckPermissionHelper.getInstance().selectComPerTalentPool("tsirm_stdrsm", "47150e89000000ac", lsp.getBillFormId());
        List<Long> hasPermTalentPoolIdList = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(hasPermTalentPools)) {
            hasPermTalentPoolIdList = Arrays.stream(hasPermTalentPools).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        }
        // A null child array ends filtering here, so no talent pool, status or data-rule filter is
        // added for this node.
        if (dynObjAllChild == null) {
            return;
        }

        buildTreeFilter(buildTreeListFilterEvent, dynObjAllChild, hasPermTalentPoolIdList, talentPoolId, sTime);
    }

    /**
     * Joins three parts into the one filter handed to the tree list. The first is the pool filter:
     * the node alone, or every permitted pool in its subtree. The second is the status filter:
     * status C records with a listed labour relation class, optionally OR-ed with status B records
     * gated by publication scope and the user's admin orgs. The third is the user's data rule for
     * standard resumes.
     */
    private void buildTreeFilter(BuildTreeListFilterEvent buildTreeListFilterEvent,
                                 DynamicObject[] dynObjAllChild, List<Long> hasPermTalentPoolIdList, String talentPoolId, long sTime) {
        // 获取可查看人才库
        List<Long> childIdList = Lists.newArrayListWithCapacity(dynObjAllChild.length);
        // Keeps a child pool only when the permission query returned it; an empty permission list
        // leaves childIdList empty, and the "in" filter then matches nothing.
        for (DynamicObject dynamicObject : dynObjAllChild) {
            boolean permit = hasPermTalentPoolIdList.contains(dynamicObject.getLong("id"));
            if (permit) {
                childIdList.add(dynamicObject.getLong("id"));
            }
        }
        //获取查看权限
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId(), "tsirm",
                "tsirm_stdrsm", "47150e89000000ac", "adminorg", null);
        List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();
        //状态为C且劳动关系状态在指定范围内
        QFilter statusFilter = new QFilter("status", "=", "C")
                .and("labrelstatuscls.id", "in", CheckPermissionHelper.dimLabRelStatusIdList);
        // With all-org permission, status B records with publication scope A or B are visible
        // regardless of org.
        if (hasAllOrgPerm) {
            QFilter statusBFilter = new QFilter("status", "=", "B");
            statusBFilter.and(new QFilter("rsmpubscope", "in", Lists.newArrayList("A", "B")));
            statusFilter.or(statusBFilter);
        } else {
            // Without all-org permission and with no permitted orgs, status B records are not
            // added, so only status C records can match.
            if (ObjectUtils.isNotEmpty(hasPermOrgs)) {
                QFilter statusBFilter = new QFilter("status", "=", "B");
                statusBFilter.and(new QFilter("rsmpubscope", "=", "A"));
                if (hasPermOrgs.size() == 1){
                    statusBFilter.and(new QFilter("currdepartment.id", "not in",hasPermOrgs));
                }
                statusBFilter.or(new QFilter("status", "=", "B").and(new QFilter("rsmpubscope", "=", "B"))
                        .and(new QFilter("adminorgs.fbasedataid", "in", hasPermOrgs)));
                statusFilter.or(statusBFilter);
            }
        }
        // Reads the "contain lower" checkbox; propertyChanged refreshes the node when it is
        // toggled, which rebuilds this filter.
        boolean containLower = (boolean) this.getModel().getValue("iscontainlower1");

        QFilter talentPoolFilter = new QFilter("talentpool.fbasedataid", "in", childIdList);
        // Nodes "0", "1020" and "1030" always use the subtree "in" filter, because Long.parseLong
        // of their id is not used as a single pool; for other nodes with the box unchecked only
        // the exact pool matches.
        boolean ifTalentPool = "1020".equals(talentPoolId)
                || "0".equals(talentPoolId)
                || "1030".equals(talentPoolId);
        if (!containLower && !ifTalentPool) {
            talentPoolFilter = new QFilter("talentpool.fbasedataid", "=", Long.parseLong(talentPoolId));
        }
        // 增加标准简历的数据规则
        String appId = BizAppServiceHelp.getAppIdByFormNum("tsirm_stdrsm");
        QFilter dataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, "tsirm_stdrsm", "47150e89000000ac");
        // statusFilter and talentPoolFilter are changed in place. The data rule must be joined to
        // statusFilter before statusFilter is joined to talentPoolFilter, or it would be left out.
        statusFilter.and(dataRuleFilter);
        //人才库过滤叠加状态及数据规则过滤
        talentPoolFilter.and(statusFilter);

        // The pool filter now carries the status and data-rule filters too, so this single
        // addQFilter applies all of them.
        buildTreeListFilterEvent.addQFilter(talentPoolFilter);
        // 已分配人才库节点隐藏移除人才库按钮
        this.getView().setVisible(
                !ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED)
                        .contains(Long.parseLong(talentPoolId)), "removetalent");
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.buildTreeListFilter.duration->{}", eTime - sTime);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Toggling "contain lower" refreshes the current node, which re-runs buildTreeListFilter
        // with the new checkbox value.
        if ("iscontainlower1".equals(name)) {
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            getTreeListView().refreshTreeNode(currentNodeId.toString());
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        logger.info("TalentPoolListPlugin.setFilter.start");
        long sTime = System.currentTimeMillis();
        // 清除数据权限过滤
        setFilterEvent.setDataPermQFilters(new ArrayList<>());
        //工作年限QFilter设置
        List<QFilter> filterList = setFilterEvent.getQFilters().stream().filter(qFilter -> AppFileListConstants.KEY_WORKINGYEARSCOMBO.equals(qFilter.getProperty()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(filterList)) {
            AppFileListHelper.setWorkingYearsQFilterStdrsm(setFilterEvent, filterList.get(0).getValue().toString());
        }
        // 去除工作年限过滤项
        setFilterEvent.getQFilters().removeIf(qFilter -> AppFileListConstants.KEY_WORKINGYEARSCOMBO.equals(qFilter.getProperty()));
        // 去除数据状态过滤项
        setFilterEvent.getQFilters().removeIf(qFilter -> "datastatus != '-1'".equals(qFilter.getProperty()));
        //当前查询的数据状态
        String status = this.getView().getPageCache().get("OTHERS");
        //非黑名单设置
        if (!ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(status)) {
            setFilterEvent.setMainOrgQFilter(new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
            setFilterEvent.setOrderBy("modifytime desc");
        }
        // The parent runs after the changes so it sees the adjusted filters, order and main-org
        // filter.
        super.setFilter(setFilterEvent);
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.setFilter.duration->{}", eTime - sTime);
    }

    private void setHomePageJumpParam(FilterContainerInitArgs args) {
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Lookup mode skips jump defaults; the page is being used as a picker.
        if (parameter.isLookUp()) {
            return;
        }
        Map<String, Object> map = parameter.getCustomParams();
        if (map != null && map.size() > 0) {
            Object search = map.get("combofield");
            if (search == null) {
                return;
            }
            List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
            // "combofield" is a zero-based index into the fast filter columns; for example "2"
            // sets the default of the third column to the "searchtext" parameter.
            int index = Integer.parseInt(search.toString());
            fastFilterColumns.get(index).setDefaultValues(new Object[]{map.get("searchtext")});
        }
    }

    private void createTalentTree(TreeView treeView) {
        // 拼装人才树，设置根节点展示
        ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        // The helper builds the tree for the bill form the page was opened with. The root must
        // have at least one child, because the first child is focused and made current below.
        TreeNode root = TalentListServiceHelper.getInstance().createTalentTree(lsp.getBillFormId());
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setRootVisable(false);
        treeView.addNode(root);
        treeView.focusNode(root.getChildren().get(0));
        // The serialized tree is cached under the tree view's key for later page requests, such as
        // tree search.
        this.getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));
        // Setting the current node to the first child makes the first list load filter by that
        // node.
        this.getTreeModel().setCurrentNodeId(root.getChildren().get(0).getId());
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        BillList billList = this.getView().getControl("billlistap");
        // The primary key of the focused row is the standard resume id.
        long candidateId = (long) billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();

        this.openStdRsmDetails(candidateId);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is always cancelled; each field opens its own view below.
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        String candidateId = listView.getFocusRowPkId().toString();

        Long candiDateL = Long.parseLong(candidateId);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();

        switch (fieldName) {
            // 姓名
            case "fullname":
            	// The name link runs two checks before opening: the record must match the user's
            	// data rule for standard resumes, and the user must hold view permission for this
            	// candidate.
            	long resumeId = Long.parseLong(candidateId);
                String appId = BizAppServiceHelp.getAppIdByFormNum("tsirm_stdrsm");
                QFilter dataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, "tsirm_stdrsm", "47150e89000000ac");
                // The data-rule check is an existence query that joins the id filter with the data
                // rule; zero matches means the rule hides this resume.
                boolean exists = StdRsmServiceHelper.isExists(new QFilter[]{new QFilter("id", "=", resumeId).and(dataRuleFilter)});
                if (!exists) {
                    this.getView().showErrorNotification(ResManager.loadKDString("很抱歉，您没有[查看][标准简历]的数据规则权限，请联系管理员。", "TalentPoolListPlugin_1", "tsc-tsirm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                //校验查看权限
                boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(candiDateL);
                if (!hasStdRsmViewPermission) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListPlugin_0", "tsc-tsirm-formplugin"));
                    return;
                }
                // openStdRsmDetails re-checks record status and talent authorisation before
                // showing the candidate.
                this.openStdRsmDetails(resumeId);
                break;
            // 应聘职位查看
            case "positionnum":
                this.showApplyPositionList(candidateId);
                break;
            // 储备人才库查看
            case "talentpoolnum":
                this.showTalentPoolList(candidateId);
                break;
            default:
                break;
        }
    }

    private void openStdRsmDetails(long candidateId) {
        // Looks up the resume under the status recorded in "OTHERS"; no match means it changed
        // state since the list loaded, and a refresh tip is shown.
        String status = this.getView().getPageCache().get("OTHERS");
        DynamicObject[] stdRsmStatusData = TalentListDaoHelper.getInstance().getStdRsmStatusData(candidateId, status);
        if (stdRsmStatusData == null || stdRsmStatusData.length <= 0) {
            this.showRefreshPageTips();
        } else {
            boolean hasPermission = CheckPermissionHelper.getInstance().isCurTalentAuth(candidateId);
            if (hasPermission) {
                // Action id "fullname" makes closedCallBack refresh the current tree node when the
                // candidate view closes.
                CloseCallBack closeCallBackSend = new CloseCallBack(this, "fullname");
                TalentListServiceHelper.getInstance().formShowCandidate(candidateId, this.getView(), closeCallBackSend);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListPlugin_0", "tsc-tsirm-formplugin"));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The refresh button reloads the list by refreshing the current node, which reapplies the
        // tree filter.
        if ("tblrefresh".equals(itemKey)) {
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            getTreeListView().refreshTreeNode(currentNodeId.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Failed operations are ignored here; their messages come from the operation framework.
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (!success) {
            return;
        }
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // A successful result that still carries error or validation info is shown and stops the
        // round before any picker opens.
        if (CollectionUtils.isNotEmpty(allErrorOrValidateInfo)) {
            getView().showOperationResult(operationResult);
            return;
        }

        // Selected rows are read again after the operation; beforeDoOperation already rejected an
        // empty selection for the three picker keys.
        List<Long> candidateIds = getSelectedRows().stream().map(row -> Long.parseLong(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        String key = getKey(operateKey);
        // First round: a toolbar key maps to an internal key and opens a picker. The "_right" keys
        // that closedCallBack invokes map to "" and take the else branch.
        if (HRStringUtils.isNotEmpty(key)) {
            handleOpButton(key, candidateIds);
        } else {
            if ("storretotalentpool_right".equals(operateKey) || "removefromtalentpool_right".equals(operateKey) || "recommdtoposition_right".equals(operateKey)) {
                FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
                OperateOption option = formOperate.getOption();
                String actionId = option.getVariableValue("actionId");
                String returnData = option.getVariableValue("returnData");
                // closedCallBack stored the picked rows as JSON in returnData; they are rebuilt
                // into a selected-row collection here.
                ListSelectedRowCollection listSelectedRows = SerializationUtils.fromJsonString(returnData, ListSelectedRowCollection.class);
                // The action id is passed as both action id and key, because the non-suffixed
                // cases in closeCallBackSwitch do not use the key.
                closeCallBackSwitch(actionId, actionId, listSelectedRows);
            }
        }
    }

    /**
     * Maps the three toolbar operation keys to internal action keys; any other key, including
     * "tblrefresh", "tblclose" and the "_right" keys, returns "".
     */
    private String getKey(String operateKey) {
        switch (operateKey) {
            case "storetotalentpool":
                operateKey = "savetalent";
                break;
            case "removefromtalentpool":
                operateKey = "removetalent";
                break;
            case "recommendtoposition":
                operateKey = "selectposition";
                break;
            default:
                operateKey = "";
                break;
        }
        return operateKey;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        List<Long> candidateIds = getSelectedRows().stream().map(row -> Long.parseLong(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        FormOperate operate = ((FormOperate) args.getSource());
        String operateKey = operate.getOperateKey();
        String key = getKey(operateKey);
        // With exactly one candidate, standard resume view permission is checked up front;
        // multi-row selections are not checked here.
        if (candidateIds.size() == 1 && HRStringUtils.isNotEmpty(key)) {
            boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(candidateIds.get(0));
            if (!hasStdRsmViewPermission) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListPlugin_0", "tsc-tsirm-formplugin"));
                return;
            }
        }
        // Checks run in order and the first failure cancels: empty selection, then cached pools
        // differing from current data, then per-action limits.
        switch (key) {
            case "savetalent":
            case "removetalent":
            case "selectposition":
                if (judgeIsSelectCandidate(candidateIds)) {
                    args.setCancel(true);
                    return;
                }
                if (checkDataChanged(candidateIds)) {
                    args.setCancel(true);
                    return;
                }
                ListSelectedRowCollection selectedRows = getSelectedRows();
                if ("selectposition".equals(key)) {
                    // verifyCert returns true when licence checking blocks the action, so
                    // recommendation is refused.
                    if (verifyCert(candidateIds)) {
                        args.setCancel(true);
                        return;
                    }

                    //如果候选人 >20
                    if (selectedRows.size() > 20) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("最多可以选择20个候选人进行推荐。", "TalentPoolListPlugin_2", "tsc-tsirm-formplugin"));
                        return;
                    }
                } else if ("savetalent".equals(key)) {
                    if (selectedRows.size() > 500) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("最多可以选择500个候选人进行储备。", "TalentPoolListPlugin_3", "tsc-tsirm-formplugin"));
                        return;
                    }
                } else {
                    if (selectedRows.size() > 500) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("最多可以选择500个候选人移除人才库。", "TalentPoolListPlugin_4", "tsc-tsirm-formplugin"));
                        return;
                    }
                }
                break;
            case "tblrefresh":
                this.refreshChildViews();
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "tblclose":
                this.getView().close();
                break;
            default:
                break;
        }
        // Shows the data-changed tip when the blacklist check flags the candidates; the operation
        // itself is not cancelled here.
        if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds) && HRStringUtils.isNotEmpty(key)) {
            this.showRefreshPageTips();
        }
    }

    private void handleOpButton(String key, List<Long> candidateIds) {
        // Entry point from afterDoOperation for the first round of the three picker actions.
        buttonSwitch(key, candidateIds);
    }


    private void buttonSwitch(String key, List<Long> candidateIds) {
        switch (key) {
            case "savetalent":
                judgeIsEjectTips(key, candidateIds, "savetalent");
                break;
            case "removetalent":
                judgeIsEjectTips(key, candidateIds, "removetalent");
                break;
            case "selectposition":
                judgeIsEjectTips(key, candidateIds, "selectposition");
                break;
            case "tblrefresh":
                this.refreshChildViews();
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "tblclose":
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true, after showing a tip, when no rows are selected, so the caller cancels.
     */
    private boolean judgeIsSelectCandidate(List<Long> candidateIds) {
        if (candidateIds.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TalentPoolListPlugin_7", "tsc-tsirm-formplugin"));
            return true;
        }
        return false;
    }

    private void judgeIsEjectTips(String key, List<Long> candidateIds, String btnNum) {
        // Caches the key and the base64-serialized candidate ids; getPageJurisData reads
        // "cacheString" back for the suffixed callback cases.
        this.getView().getPageCache().put("key", key);
        String cacheString = SerializationUtils.serializeToBase64(candidateIds);
        this.getView().getPageCache().put("cacheString", cacheString);
        // The key is passed twice: once as the switch value and once as the action to open.
        judgeSwitch(btnNum, candidateIds, key);
    }

    private void judgeSwitch(String btnNum, List<Long> candidateIds, String key) {
        // Store and remove share the pool picker, and selectTalentPool tells them apart by key.
        switch (btnNum) {
            case "savetalent":
            case "removetalent":
                selectTalentPool(key, candidateIds);
                break;
            case "selectposition":
                selectPositions(candidateIds);
                break;
            default:
                break;
        }
    }


    /**
     * 证书校验
     *
     * @param candidateIds 候选人id
     * @return 结果
     */
    private boolean verifyCert(List<Long> candidateIds) {
        // Returns true when the action must be blocked. With one candidate it is the negation of
        // CertService's verdict, which may also show its own message on the view.
        boolean result = true;
        if (candidateIds.size() == 1) {
            return !CertService.getInstance().verifyCertByPid(candidateIds.get(0), this.getView());
        } else {
            //根据公共标准id获取员工id
            Map<Long, DynamicObject> personIdStdRsmMaq = StdRsmCommonService.getInstance().getPersonIdByStdRsmIds(candidateIds);
            logger.info("TalentPoolListPlugin.verifyCert.personIdStdRsmMaq->{}", personIdStdRsmMaq);
            List<Long> personIdListAll = new ArrayList<>(personIdStdRsmMaq.size());
            personIdListAll.addAll(personIdStdRsmMaq.keySet());
            Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", HRUserService.getPersonPid(personIdListAll));
            logger.info("TalentPoolListPlugin.verifyCert.verifyCertMap->{}", verifyCertMap);
            // The helper's result carries its verdict under "DATA"; only infoType is read.
            Map<String, String> data = (Map<String, String>) verifyCertMap.get("DATA");
            String infoType = data.get("infoType");
            // 禁止系统功能使用
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)) {
                result = false;
                this.getView().showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。", "CandidateDetailPagePlugin_18", "tsc-tsirm-formplugin"));
            }
            return !result;
        }
    }

    /**
     * Refills both lists from two base64 page-cache entries, "cacheString" and "cacheEffString";
     * both must be present and deserializable.
     */
    private void getPageJurisData(List<Long> candidateIds, List<Long> listWithoutDuplicates) {
        String cacheString = this.getView().getPageCache().get("cacheString");
        String cacheEffString = this.getView().getPageCache().get("cacheEffString");
        candidateIds.addAll(SerializationUtils.deSerializeFromBase64(cacheString));
        listWithoutDuplicates.addAll(SerializationUtils.deSerializeFromBase64(cacheEffString));
    }

    /**
     * 储备至人才库/移除人才库
     */
    private void selectTalentPool(String key, List<Long> listWithoutDuplicates) {
        // Ids are cached as "1, 2, 3": List.toString gives "[1, 2, 3]" and the regex strips the
        // brackets. It is written before the remove branch adds merged ids, so the cache keeps
        // only the passed ids.
        this.getPageCache().put(CANDIDATEIDSWITHRIGHTS, listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        ListShowParameter listShowParameter = new ListShowParameter();
        ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        String formId = lsp.getBillFormId();
        // The on-job bill form opens the on-job pool management picker; any other form id opens
        // the dimission one.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");
        } else {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        // Opened as a modal lookup so the picked rows come back through closedCallBack under the
        // action id set below.
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        // Store shows the full pool tree picker. Remove shows a separate picker limited to pools
        // the candidates are already in.
        if (HRStringUtils.equals(key, "savetalent")) {
            listShowParameter.setFormId("tsirm_talenttreelistf7");
            listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");
            listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "TalentPoolListPlugin_9", "tsc-tsirm-formplugin"));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        } else { //移除人才库时只展示候选人已储备的人才库
            listShowParameter.setFormId("tsirm_talenttreef7_remove");
            listShowParameter.setBillFormId("tsirm_talentpoolmg_f7");
            listShowParameter.setCustomParam("containLower", "0");
            listShowParameter.setCustomParam("permissionItem", "2/57Q834RUB4");
            listShowParameter.setCaption(ResManager.loadKDString("移除人才库", "TalentPoolListPlugin_8", "tsc-tsirm-formplugin"));
            //合并前的标准id
            List<Long> repeatIds = StandardResumeDataHelper.getMergeStdIds(listWithoutDuplicates);
            listWithoutDuplicates.addAll(repeatIds);
            Set<Long> talentPoolIds = TalentPoolFunHelper.queryTalentPoolIds(listWithoutDuplicates);
            // Limits the remove picker to those pool ids; with no reserves the "in" set is empty
            // and no pools are listed.
            QFilter qFilter = new QFilter("id", "in", talentPoolIds);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "removetalent"));
        }
        listShowParameter.setHasRight(Boolean.TRUE);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 选择职位
     */
    private void selectPositions(List<Long> listWithoutDuplicates) {
        // Same page-cache key as CANDIDATEIDSWITHRIGHTS, written as a literal; recommend2Position
        // reads it back.
        this.getPageCache().put("candidateidswithrights", listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tsirm_position_f7view");
        listShowParameter.setFormId("tsirm_positionlistf7");
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        List<QFilter> qFilterList = new ArrayList<>(1);
        // Offers only positions whose status is A or C.
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        qFilterList.add(statusFilter);
        listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The picker allows at most 10 positions, while beforeDoOperation allows at most 20
        // candidates.
        listShowParameter.setCustomParam("maxSelectRow", 10);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        String operateKey;
        // Maps each picker close to the "_right" operation that carries the result back through
        // afterDoOperation. The three async task callbacks are handled here and set no operation.
        switch (actionId) {
            case "savetalent":
                operateKey = "storretotalentpool_right";
                break;
            case "removetalent":
                operateKey = "removefromtalentpool_right";
                break;
            case "selectposition":
                operateKey = "recommdtoposition_right";
                break;
            case "pushAsyncTaskForSelectPosition":
                TalentPoolService.getInstance().selectPositionTalentPoolTaskCloseCallBack(this.getView(), closedCallBackEvent);
                operateKey = "";
                break;
            case "pushAsyncTaskForRestoreTalentPool":
                TalentPoolService.getInstance().restoreTalentPoolTaskCloseCallBack(this.getView(), closedCallBackEvent);
                operateKey = "";
                break;
            case "pushAsyncTaskForRemoveTalentPool":
                TalentPoolService.getInstance().removeTalentPoolTaskCloseCallBack(this.getView(), closedCallBackEvent);
                operateKey = "";
                break;
            default:
                operateKey = "";
                break;
        }
        // Closing an invite form or the candidate view refreshes the current tree node so list
        // counts and statuses are reloaded.
        switch (actionId) {
            case "btn_invite":
            case "btn_invitedelivery":
            case "fullname":
                //邀请及查看候选人返回后刷新树
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            default:
                break;
        }
        // Nothing is invoked when the picker was closed without a selection or the action has no
        // "_right" operation.
        if (HRObjectUtils.isEmpty(returnData) || HRStringUtils.isBlank(operateKey)) {
            return;
        } else {
            OperateOption operateOption = OperateOption.create();
            // The picked rows travel as JSON in the operation option; afterDoOperation reads
            // "returnData" and "actionId" from it.
            operateOption.setVariableValue("returnData", SerializationUtils.toJsonString(returnData));
            operateOption.setVariableValue("actionId", actionId);
            this.getView().invokeOperation(operateKey, operateOption);
        }
    }

    /**
     * Routes the second round by action id. Plain ids perform the reserve or recommend work and
     * refresh the node. Ids with the "<>" suffix reload candidate ids from the page cache and
     * reopen the matching picker, using key as the picker key.
     */
    private void closeCallBackSwitch(String actionId, String key, Object returnData) {
        List<Long> candidateIds = new ArrayList<>();
        List<Long> listWithoutDuplicates = new ArrayList<>();
        switch (actionId) {
            case "savetalent":
            case "removetalent":
                operateReserveRecord(actionId, returnData);
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "selectposition":
                recommend2Position(returnData);
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "savetalent" + NOTBTNKEY:
            case "removetalent" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "selectposition" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectPositions(listWithoutDuplicates);
                break;
            default:
                break;
        }
    }

    private void refreshChildViews() {
        // "childpages" is a JSON map whose values are page ids of open child views; views no
        // longer found are skipped.
        String childPageStr = this.getView().getPageCache().get("childpages");
        if (HRStringUtils.isNotEmpty(childPageStr)) {
            Map<String, String> childPages = SerializationUtils.fromJsonString(childPageStr, Map.class);
            for (String childPageId : childPages.values()) {
                IFormView view = getView().getView(childPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    // sendFormAction pushes the refreshed child view's actions to the client along
                    // with this view's response.
                    this.getView().sendFormAction(view);
                }
            }
        }
    }

    /**
     * 储备/移除人才库
     */
    private void operateReserveRecord(String actionId, Object returnData) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        // Stays 0 when the bill form is neither the on-job nor the dimission resume form.
        Long allocatedTPId = 0L;
        if ("tsirm_stdrsm_onjob".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
        } else if ("tsirm_stdrsm_dimi".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
        }
        String candidateIdsWithRightsStr = this.getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        List<Long> candidateIds;
        List<Long> talentPoolIds;
        // No cached candidate ids means the first round did not run in this page, so nothing is
        // done.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        } else {
            candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            talentPoolIds = new ArrayList<>(listSelectedRows.size());
            for (ListSelectedRow listSelectedRow : listSelectedRows) {
                // The picker's primary keys are pool ids and are cast to Long.
                Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
                talentPoolIds.add(talentPoolId);
            }
        }
        // 总操作数量 = 人才库数 * 候选人数
        int totalCount = talentPoolIds.size() * candidateIds.size();
        //校验数据权限是否被变更
        boolean changeWithDataPermission = isChangeWithDataPermission(candidateIds);
        if (changeWithDataPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("人才库列表数据权限发生变化，请刷新后重试。", "TALENTLIST_23", "tsc-tsirm-formplugin"));
            return;
        }
        //校验储备和取消是否被改变
        if ("savetalent".equals(actionId) && checkDataChanged(candidateIds)) {
            return;
        }
        //已不存在的人才库id
        List<Long> notExistsIds = TalentPoolMgtHelper.getInstance().getNotExistsIds(talentPoolIds);
        //全部不存在
        if (notExistsIds.size() == talentPoolIds.size()) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。", "TALENTLIST_22", "tsc-tsirm-formplugin"));
            return;
        }
        // The "formId" custom parameter becomes the save option on reserve records and is passed
        // to the async tasks.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        //大于100条 异步修改
        if (totalCount > 100) {
            if ("savetalent".equals(actionId)) {
                TalentPoolAsyncService.pushAsyncTaskForRestoreTalentPool(this, formId, candidateIds, talentPoolIds, notExistsIds, allocatedTPId);
            } else {
                //移除人才库节点
                List<String> rootIdList = Lists.newArrayListWithCapacity(1);
                ITreeModel treeModel = this.getTreeModel();
                // Passes the id of the root's first child to the async remove, as removeRecord
                // does inline for its allocated-pool rule.
                Optional.ofNullable(treeModel.getRoot()).filter(r -> CollectionUtils.isNotEmpty(treeModel.getRoot().getChildren())).ifPresent(node -> {
                    TreeNode treeNode = treeModel.getRoot().getChildren().get(0);
                    if (null == treeNode) {
                        return;
                    }
                    String id = treeNode.getId();
                    rootIdList.add(id);
                });
                TalentPoolAsyncService.pushAsyncTaskForRemoveTalentPool(this, formId, candidateIds, talentPoolIds, notExistsIds, allocatedTPId, rootIdList);
            }
        } else {
            //不超过100条 同步修改
            opSwitch(actionId, allocatedTPId, talentPoolIds, candidateIds, formId, totalCount, notExistsIds);
        }
    }

    /**
     * After a synchronous store or remove, updateCache refreshes the cached pool ids of the
     * affected resumes.
     */
    private void opSwitch(String actionId, Long allocatedTPId, List<Long> talentPoolIds, List<Long> candidateIds, String formId, int totalCount, List<Long> notExistsIds) {
        switch (actionId) {
            case "savetalent":
                saveRecord(talentPoolIds, candidateIds, formId, totalCount, notExistsIds, allocatedTPId);
                //更新已选择标准简历对应人才库id
                TalentPoolService.getInstance().updateCache(this.getView(), candidateIds);
                break;
            case "removetalent":
                removeRecord(talentPoolIds, candidateIds, totalCount, notExistsIds, allocatedTPId);
                //更新已选择标准简历对应人才库id
                TalentPoolService.getInstance().updateCache(this.getView(), candidateIds);
                break;
            default:
                break;
        }
    }

    private void removeRecord(List<Long> talentPoolIds, List<Long> candidateIds, int totalCount, List<Long> notExistsIds, Long allocatedTPId) {

        //此方法返回忽略的个数
        int removeIgnoreNum = TalentListFunService.getRemoveTalentPoolNum(talentPoolIds, candidateIds);
        //移除人才库
        DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);
        // 查询出标准简历的员工id 如果不是在职 实现已分配人才库储备
        List<Long> stdRsmIdList = Arrays.stream(reserveRecordDtArrays).map(dynamicObject -> dynamicObject.getLong("stdrsm_id")).collect(Collectors.toList());
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList, "empid");
        // No resumes found means the removal is reported as failed, and the unclassified step at
        // the end is skipped.
        if (null == stdRsmDys || stdRsmDys.length == 0) {
            TalentListFunService.showPageNotification(this.getView(), false, "removetalent");
            return;
        }
        //标准简历id对应员工id
        Map<Long, Long> stdIdMapEmpId = Arrays.stream(stdRsmDys).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"), dynamic -> dynamic.getLong("empid"), (v1, v2) -> v1));
        //员工id集合
        List<Long> empIdList = Arrays.stream(stdRsmDys).map(dynamic -> dynamic.getLong("empid")).collect(Collectors.toList());
        //hbp查询获取标准简历人员在职状态
        Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);

        //获取根节点下的首个节点
        List<String> rootIdList = Lists.newArrayListWithCapacity(1);
        // Takes the id of the root's first child; it decides below whether records are re-reserved
        // into the allocated pool.
        Optional.ofNullable(this.getTreeModel().getRoot()).filter(r -> CollectionUtils.isNotEmpty(this.getTreeModel().getRoot().getChildren())).ifPresent(node -> {
            TreeNode treeNode = this.getTreeModel().getRoot().getChildren().get(0);
            if (null == treeNode) {
                return;
            }
            String id = treeNode.getId();
            rootIdList.add(id);
        });
        //已分配人才库储备
        Arrays.stream(reserveRecordDtArrays).forEach(dynamicObject -> {
            Long stdRsmId = dynamicObject.getLong("stdrsm_id");
            Long empId = stdIdMapEmpId.get(stdRsmId);
            DynamicObject empDynamic = result.get(empId);
            //未查到员工或劳动关系状态为1020
            boolean isOutWork = (null == empDynamic || empDynamic.getLong("labrelstatusprd_id") == Long.parseLong("1020"));
            //首节点不是1030时储备到已分配人才库
            if (isOutWork && !rootIdList.contains("1030")) {
                TalentListFunService.saveOneReserveRecord(stdRsmId, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        });
        // Example: 6 pairs, 4 removed and 1 ignored give 1 error, so the detail form is shown; 6,
        // 5 and 1 give 0 and a success notice.
        int errorCount = totalCount - reserveRecordDtArrays.length - removeIgnoreNum;
        if (totalCount > 1) {
            if (errorCount > 0) {
                removeShow(reserveRecordDtArrays, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
            } else {
                TalentListFunService.showPageNotification(this.getView(), true, "removetalent");
            }
        } else {
            // A single-pair request shows just success or failure, never the detail form.
            TalentListFunService.showPageNotification(this.getView(), errorCount <= 0, "removetalent");
        }
        //无储备记录的候选人保存到未分类
        List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
            TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds, allocatedTPId);
        }
    }

    /**
     * @param reserveRecordDtArrays 移除成功的储备记录
     * @param notExistsIds          人才库不存在的id
     * @param candidateIds          候选人
     * @param totalCount            总个数
     * @param removeIgnoreNum       忽略的个数
     */
    private void removeShow(DynamicObject[] reserveRecordDtArrays, List<Long> notExistsIds, List<Long> candidateIds, int totalCount, int removeIgnoreNum) {
        int removeSize = reserveRecordDtArrays.length;
        // The service builds the title and detail text; an empty map means there is nothing to
        // report.
        Map<String, String> returnMap = TalentListFunService
                .showRemoveTalentPoolMessage(removeSize, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
        if (returnMap.isEmpty()) {
            return;
        }
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg"),
                returnMap.get("errorMsgTotal"), false);
        this.getView().showForm(formShowParameter);

    }

    /**
     * 储备人才库
     */
    private void saveRecord(List<Long> talentPoolIds,
                            List<Long> candidateIds, String formId, int totalCount, List<Long> notExistsIds, Long allocatedTPId) {
        // Builds reserve records for the pairs; when none are produced the method returns without
        // saving or notifying.
        DynamicObject[] addReserveDtArrays = TalentListFunService
                .saveReserveRecord(talentPoolIds, candidateIds);
        if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("formId", formId);
        // Saved through the "save" operation of the reserve entity so its validators run; the form
        // id rides in the option.
        OperationResult addOperationResult = SaveServiceHelper
                .saveOperate("save", "tsirm_reservere",
                        addReserveDtArrays, operateOption);
        // Syncs the resumes' talentpool field with the new reserves before the result is reported.
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        TalentPoolService.getInstance().dealRestoreTalentPoolResult(
                this.getView(), addOperationResult, totalCount, notExistsIds,
                addReserveDtArrays, talentPoolIds, candidateIds, allocatedTPId);
    }

    /**
     * Compares each candidate's current pools with the snapshot from cacheCurrentPage, sorting
     * both and joining them into strings. Candidates with no current pools are skipped. A
     * candidate with pools now but no snapshot entry counts as changed. Returns false when no
     * snapshot exists. Each changed candidate shows the error again.
     */
    protected boolean checkDataChanged(List<Long> candidateIds) {
        // Atomic holder so the forEach lambda can set the flag.
        AtomicBoolean isDataChange = new AtomicBoolean(false);
        if (!StringUtil.isEmpty(this.getPageCache().get("currentNodeId"))) {
            Map<Long, List<Long>> stdReserveMap = SerializationUtils.deSerializeFromBase64(this.getPageCache().get("currentNodeId"));
            //判断缓存的人才库和当前储备人才数据是否相同
            List<DynamicObject> currentStdTalentList = TsrbsHelper.selectByFilter("talentpool.fbasedataid", new QFilter[]{new QFilter("id", "in", candidateIds)}, "tsirm_stdrsm");
            currentStdTalentList.forEach(dynamicObject -> {
                List<Long> currentTalentPool = dynamicObject.getDynamicObjectCollection("talentpool").stream().map(dynamic -> dynamic.getLong("fbasedataid.id")).collect(Collectors.toList());
                long stdRsmId = dynamicObject.getLong("id");
                if (null == stdReserveMap) {
                    return;
                }
                if (CollectionUtils.isEmpty(currentTalentPool)) {
                    return;
                }
                List<Long> talentPool = stdReserveMap.get(stdRsmId);
                boolean equals = null != talentPool &&
                        talentPool.stream().sorted(Comparator.comparing(Long::longValue)).map(String::valueOf).collect(Collectors.joining()).equals(
                                currentTalentPool.stream().sorted(Comparator.comparing(Long::longValue)).map(String::valueOf).collect(Collectors.joining()));
                if (!equals) {
                    isDataChange.set(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("人才库列表数据发生变化，请刷新后重试。","TalentPoolListPlugin_10","tsc-tsirm-formplugin"));
                }

            });

        }
        return isDataChange.get();
    }

    /**
     * Recommends the cached candidates to the picked positions. Example: 20 candidates x 6
     * positions = 120 pairs goes async, while 10 x 10 = 100 runs inline.
     */
    private void recommend2Position(Object returnData) {
        String candidateIdsWithRightsStr = this.getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        List<Long> candidateIds;
        List<Long> positionIds;
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        } else {
            candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            positionIds = new ArrayList<>(listSelectedRows.size());
            for (ListSelectedRow listSelectedRow : listSelectedRows) {
                Long positionId = (Long) listSelectedRow.getPrimaryKeyValue();
                positionIds.add(positionId);
            }
        }
        // Changed reserves or a licence block stop the round silently here, because those checks
        // show their own messages.
        if (checkDataChanged(candidateIds)) {
            return;
        }
        if (verifyCert(candidateIds)) {
            return;
        }
        logger.info("start to saveAppFile ");
        long start = System.currentTimeMillis();

        // 数量超过100时异步处理
        boolean limit = candidateIds.size() * positionIds.size() > 100;
        if (limit) {
            TalentPoolAsyncService.pushAsyncTaskForSelectPosition(this, candidateIds, positionIds);
        } else {
            TalentPoolFallMessage talentPoolFallMessage = TalentListFunService
                    .saveAppFile(candidateIds, positionIds);
            logger.info("create saveAppFile cost time  {}", System.currentTimeMillis() - start);

            // A true flag shows the title as success. Otherwise a bare title becomes an error
            // notice, and a title with details opens a result form.
            if (talentPoolFallMessage.getFlag()) {
                this.getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
            } else {
                if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
                    this.getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
                } else {
                    FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(talentPoolFallMessage.getTitleMsg(), talentPoolFallMessage.getErrorMsgTotal(), false);
                    this.getView().showForm(formShowParameter);
                }
            }
        }
    }

    /**
     * 应聘职位列表查看
     */
    private void showApplyPositionList(String candidateId) {
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        // No candidate record found means no form is opened.
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter listShowParameter = new FormShowParameter();
        listShowParameter.setFormId("tsirm_talentpositionlist");
        String fullName = candidateDt.getString("fullname");
        // Example: a 45-character name is cut to its first 40 characters; a 40-character name
        // keeps its length.
        if (fullName.length() >= FULLNAMEMAXLENGTH) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTH);
        }
        listShowParameter.setCaption(ResManager.loadKDString("{0}-应聘职位", "TalentPoolListPlugin_5", "tsc-tsirm-formplugin", fullName));
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // This form receives the candidate id as a Long, while showTalentPoolList passes the
        // string.
        listShowParameter.setCustomParam("id", Long.valueOf(candidateId));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 人才库列表查看
     */
    private void showTalentPoolList(String candidateId) {
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_showreservecord");
        //姓名过长时截断后用于标题
        String fullName = candidateDt.getString("fullname");
        if (fullName.length() >= FULLNAMEMAXLENGTH) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTH);
        }
        showParameter.setCaption(ResManager.loadKDString("{0}-储备人才库", "TalentPoolListPlugin_6", "tsc-tsirm-formplugin", fullName));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id",candidateId);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private void showRefreshPageTips() {
        // Shared message telling the user data changed and the page should be refreshed.
        getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
    }

    /**
     * Returns true if the permission service reports false for any resume; an empty result map
     * gives false.
     */
    private boolean isChangeWithDataPermission(List<Long> stdRsmIdList) {
        Map<Long, Boolean> longBooleanMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdList);
        AtomicBoolean isChange = new AtomicBoolean(false);
        longBooleanMap.forEach((key, value) -> {
            if (!value) {
                isChange.set(true);
            }
        });
        return isChange.get();
    }

    @Override
    public void packageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = e.getRowData();

        // Only the working-year column is reformatted, from the integer "workingyears" field of
        // the row into display text.
        if ("workingyear".equals(fieldKey)) {
            e.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(rowData.getInt("workingyears")));
        }
    }
}
