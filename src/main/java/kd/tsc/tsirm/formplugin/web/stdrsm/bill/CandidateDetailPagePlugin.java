/*
 * Drives the detail page of one standard resume. Before opening, it validates the request, loads
 * the record, stores its data status, id and source version in the form parameters and sets a
 * caption. After binding, it embeds sub-pages and schedules a client callback that loads the
 * remaining tabs. Storing the candidate to talent pools or recommending it to positions is checked
 * in beforeDoOperation and then opens a selector from afterDoOperation. The selector's close
 * callback performs the save and refreshes the matching embedded list. The form parameter "id" is
 * the shared state most handlers read.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description  standard resume detail page
 */
public class CandidateDetailPagePlugin extends HRDynamicFormBasePlugin {

    /**
     * Registers one handler per toolbar operation key, which afterDoOperation looks up after a
     * successful operation. CLICK_MAP is already non-null here because field initializers run
     * before the constructor body, even though the field is declared below.
     */
    public CandidateDetailPagePlugin() {
        CLICK_MAP.put("storetotalentpool", map -> judgeIsEjectTips("storetotalentpool"));
        CLICK_MAP.put("recommendtoposition", map -> judgeIsEjectTips("recommendtoposition"));
        CLICK_MAP.put("btn_sendntfc", map -> judgeIsEjectTips("btn_sendntfc"));
        CLICK_MAP.put("btn_invite", map -> judgeIsEjectTips("btn_invite"));
        CLICK_MAP.put("btn_invitedelivery", map -> judgeIsEjectTips("btn_invitedelivery"));
        CLICK_MAP.put("btn_share", map -> judgeIsEjectTips("btn_share"));
        CLICK_MAP.put("btn_add_blacklist", map -> judgeIsEjectTips("btn_add_blacklist"));
        CLICK_MAP.put("btn_remove_blacklist", map -> judgeIsEjectTips("btn_remove_blacklist"));
    }

    /**
     * Maps an operate key to the action run after that operation succeeds; the map argument is
     * always passed empty and none of the registered handlers reads it.
     */
    private final HashMap<String, Consumer<Map<String, Object>>> CLICK_MAP = new HashMap<>(8);

    private static final String TOOL_TOOLBARAP = "toolbarap";

    private static final String VIEW_DELIVERY = "viewdelivery";

    /**
     * 打开界面前事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {

        FormShowParameter parameter = args.getFormShowParameter();
        // A non-empty message means the open is refused: the form is cancelled with that message,
        // and nothing below runs.
        String validate = ResumeValidateHelper.stdRsmDetailOpenValidate(parameter);
        if (HRStringUtils.isNotEmpty(validate)) {
            args.setCancel(true);
            args.setCancelMessage(validate);
            return;
        }

        /**
         * 界面参数增加 datastatus 的状态
         */
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // Looks the resume up by the incoming id and then overwrites the "id" parameter with the
        // record's own id, so every later handler reads that value; clientCallBack and
        // showDelivery cast it to Long.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        parameter.setCustomParam("datastatus", dataStatus);
        parameter.setCustomParam("id", stdRsmDy.get("id"));
        String isSimpleStdRsm = (String) args.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        String fullName = stdRsmDy.getString("fullname");
        // Names longer than eight characters are cut for the caption, so a ten-character name
        // keeps its first eight characters followed by "...".
        if (fullName.length() > 8) {
            fullName = fullName.substring(0, 8) + "...";
        }
        // The blacklist caption is used only when isSimpleStdRsm was not passed at all; any value,
        // even "0", gives the standard resume caption.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && null == isSimpleStdRsm) {
            args.getFormShowParameter().setCaption(ResManager.loadKDString("黑名单-{0}", "CandidateDetailPagePlugin_1",
                    "tsc-tsirm-formplugin", fullName));
        } else {
            args.getFormShowParameter().setCaption(ResManager.loadKDString("标准简历-{0}", "CandidateDetailPagePlugin_0",
                    "tsc-tsirm-formplugin", fullName));
        }


        /**
         * 这里需要获取简历的 sourcevid 对源数据进行过滤
         */
        Long sourceVid = stdRsmDy.getLong("sourcevid");
        // Stored so showDelivery can pass the same source version on to the delivery record page.
        parameter.setCustomParam("sourcevid", sourceVid);
    }

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listens for item clicks on both toolbars of the page.
        this.addItemClickListeners(TOOL_TOOLBARAP, "toolbarap1");
    }

    /**
     * 绑定数据后加载子页面并控制控件可见性
     */
    @Override
    public void afterBindData(EventObject e) {

        IFormView view = this.getView();
        // Header and detail pages are embedded at once; the tabs loaded by loadSubPage wait for
        // the client callback requested below.
        ResumeFormHelper.loadPage(view, "tsirm_head_template", "flex_head");
        ResumeFormHelper.loadPage(view, "tsirm_stdrsm_detail", "tabdetail");
        ResumeFormHelper.loadRightDownPage(view);
        setVisible();
        // Requests a client callback named after the entity type with a delay of 100;
        // clientCallBack matches that name and only then loads the remaining tabs and the resume
        // form, in a later round trip after binding.
        getView().addClientCallBack(this.getModel().getDataEntityType().getName(), 100);
        String formId = (String) getView().getFormShowParameter().getCustomParam("formId");
        // On the dimission list form the recommend-to-position entry is hidden whatever setVisible
        // decided.
        if ("tsirm_stdrsm_dimi".equals(formId)){
            getView().setVisible(false, "selectposition");
        }
    }

    /**
     * 根据数据状态和是否简易简历控制控件可见性
     */
    private void setVisible() {
        //获取数据状态
        String dataStatus = (String) getView().getFormShowParameter().getCustomParam("datastatus");
        // Three outcomes. A full page in effective status hides only the remove-from-blacklist
        // button. A full page in any other status hides the pool, position, invitation, sharing,
        // blacklist and delete controls and the right-down panel. A simple page (value "1") hides
        // the talent, employment and trail tabs and the action buttons. Any other non-null value
        // leaves every control as it is.
        String isSimpleStdRsm = (String) getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        if (null == isSimpleStdRsm) {
            if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
            } else {
                //增加界面控制
                getView().setVisible(Boolean.FALSE, "tabap3", "savetalent", "selectposition", "btn_sendntfc", "btn_invite",
                        "btn_invitedelivery", "btn_share", "attention", "btn_add_blacklist", "bardelete", "flexpanelcard", "rightdown");
            }
        } else if (StringUtils.equals("1", isSimpleStdRsm)) {
            getView().setVisible(Boolean.FALSE, "tabtalent", "tabemploy", "tabap2", "tabpageap8", "savetalent", "selectposition",
                    "btn_sendntfc", "btn_invite", "btn_invitedelivery", "btn_share", "attention", "btn_add_blacklist", "bardelete", "btn_remove_blacklist",
                    "tabtrail","tabpageapor");
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        // Only the callback requested in afterBindData is handled, identified by the entity type
        // name.
        if (this.getModel().getDataEntityType().getName().equals(event.getName())) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            long stdRsmId = (Long) parameter.getCustomParam("id");
            this.loadSubPage();
            //显示简历的form
            ResumeFormHelper.showResumeORForm(this.getView(), stdRsmId);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Without an id there is no candidate to check, so the operation proceeds without these
        // checks.
        Object stdRsmId = this.getView().getFormShowParameter().getCustomParams().get("id");
        if (stdRsmId == null) {
            return;
        }
        // Parsing from the string form accepts whatever numeric type the parameter holds.
        Long stdId = Long.parseLong(stdRsmId.toString());

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // Only the two operations that open a selector are guarded. A denied permission cancels
        // before the dimission check runs, and the dimission check may then cancel through args on
        // its own.
        if ("storetotalentpool".equals(operateKey) || "recommendtoposition".equals(operateKey)) {
            if (this.validateParentRight(operateKey, stdId)) {
                args.setCancel(true);
                return;
            }

            this.checkLeaveError(stdId, args);
        }


    }

    /**
     * Returns true when the action must stop. Each toolbar key and its "right" variant (used after
     * the selector closes) map to a detail-level permission operation run on tsirm_stdrsm for this
     * one id, and a failed result is shown to the user. A null result, or a key matching neither
     * pair, yields false, so the caller continues.
     */
    private boolean validateParentRight(String operateKey, Long stdId) {
        if ("storetotalentpool".equals(operateKey) || "storetotalentpoolright".equals(operateKey)) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("storetotalentpooldetailright",
                    "tsirm_stdrsm", new Object[]{stdId}, OperateOption.create());
            if (null != operationResult && !operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                return true;
            }
        }
        if ("recommendtoposition".equals(operateKey) || "recommendtopositionright".equals(operateKey)) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("recommdtopositiondetailright",
                    "tsirm_stdrsm", new Object[]{stdId}, OperateOption.create());
            if (null != operationResult && !operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true and shows the dimission message only when the linked employee counts as having
     * left and the page was opened from the on-job list. args is null when called from a close
     * callback, in which case the notification and return value alone report the failure.
     */
    private boolean checkLeaveError(Long stdId, BeforeDoOperationEventArgs args) {
        DynamicObject stdDynamic = StandardResumeDataHelper.queryOne(stdId);
        long empid = stdDynamic.getLong("empid");
        List<Long> empIdList = new ArrayList<>();
        empIdList.add(empid);
        Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
        DynamicObject dynamicObject = result.get(empid);

        // An employee with no status entry counts as having left, as does one whose
        // labrelstatusprd_id equals 1020.
        boolean isOutWork = null == dynamicObject
                || dynamicObject.getLong("labrelstatusprd_id") == Long.parseLong("1020");

        Object formId = this.getView().getFormShowParameter().getCustomParam("formId");
        boolean isOnJobForm = "tsirm_stdrsm_onjob".equals(formId);

        if (isOutWork && isOnJobForm) {
            String errorMessage = ResManager.loadKDString(
                    "该员工已离职，操作失败。",
                    "TalentListFunService_15",
                    "tsc-tsirm-business", new Object[0]);
            this.getView().showErrorNotification(errorMessage);
            if (null != args) {
                args.setCancel(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        boolean success = args.getOperationResult().isSuccess();
        // Follow-up actions run only for a clean success; a successful result that still carries
        // any error or validate info is ignored. Keys absent from CLICK_MAP are skipped by the
        // Optional.
        if (success && CollectionUtils.isEmpty(args.getOperationResult().getAllErrorOrValidateInfo())) {
            Optional.ofNullable(CLICK_MAP.get(operateKey)).ifPresent(con -> con.accept(new HashMap<String, Object>(0)));
            if (VIEW_DELIVERY.equals(operateKey)) {
                showDelivery();
            }
        }
    }

    private void showDelivery() {

        //构建形态参数
        FormShowParameter childPageParameter = new FormShowParameter();
        // Opens the delivery records in a new main tab, passing on the same id, data status and
        // source version this page received.
        childPageParameter.setFormId("tsirm_delivery_record");
        childPageParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        //获取传递过来的参数并且进行传递
        long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        childPageParameter.setCustomParam("id", stdRsmId);
        childPageParameter.setCustomParam("datastatus", this.getView().getFormShowParameter().getCustomParam("datastatus"));

        long sourceId = (Long) this.getView().getFormShowParameter().getCustomParam("sourcevid");
        childPageParameter.setCustomParam("sourcevid", sourceId);

        this.getView().showForm(childPageParameter);
        // The page id is cached under the form id plus "pageid", the key pattern
        // updatePageView reads.
        this.getView().getPageCache().put("tsirm_delivery_recordpageid", childPageParameter.getPageId());
    }

    /**
     * 加载列表除简历之外的页面
     */
    private void loadSubPage() {

        //这里首先获取到用户信息页面状态
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        //只有在生效状态下 才加载全部的页面
        String isSimpleStdRsm = (String) this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // Only full pages in effective status get the history, talent and application record tabs;
        // simple pages and pages in other statuses get none of them.
        if (null == isSimpleStdRsm && ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
            //生效状态下不显示移出黑名单按钮
            this.getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
            //增加页面的加载
            loadCompleteDetailPage();
        }
    }


    /**
     * 用户信息页面
     */
    private void loadCompleteDetailPage() {
        IFormView view = this.getView();
        //加载关键变更页面
        ResumeFormHelper.loadPage(view, "tsirm_stdrsmhis_record", "tabhis");
        ResumeFormHelper.loadPage(view, "tsirm_reserverelist", "tabtalent");
        ResumeFormHelper.loadPage(view, "tsirm_applyrecord_list", "applyrecord");
    }

    /**
     * 关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        //获取返回数据
        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return value means the selector was closed without a choice, so nothing is
        // saved or refreshed.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        //首先判断是什么返回值
        String actionId = closedCallBackEvent.getActionId();

        // The action ids are the ones given to CloseCallBack in selectTalentPool and
        // selectPositions; each case saves first and then refreshes the embedded list that shows
        // the result.
        switch (actionId) {
            case "savetalent": {
                //如果是储备到人才库的返回值
                this.operateReserveRecord(actionId, returnData);
                this.updatePageView("tsirm_reserverelist");
                break;
            }
            case "selectposition": {
                //推荐到职位
                this.recommend2Position(returnData);
                this.updatePageView("tsirm_applyrecord_list");
                break;
            }
            default:
                break;
        }

    }

    private void updatePageView(String page) {
        //刷新子页面
        String pageID = this.getPageCache().get(page + "pageid");
        this.getView().getView(pageID).invokeOperation("refresh");
        this.getView().sendFormAction(this.getView().getView(pageID));

    }

    /**
     * Recommends this candidate to every position picked in the selector. Checks run in this
     * order, each stopping with its own message: detail permission, candidate view permission,
     * on-job dimission check, certificate check. Only after all pass are application files
     * created.
     */
    private void recommend2Position(Object returnData) {
        //参数
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // The selector returns the chosen rows, and each primary key is taken as a position id.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        //所有的职位
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long positionId = (Long) listSelectedRow.getPrimaryKeyValue();
            positionIds.add(positionId);
        }
        //需要将职位回执到提交的对象中
        List<Long> candidateIds = new ArrayList(1);
        candidateIds.add(stdRsmId);


        //首先对权限进行校验
        String operationCode = "recommendtopositionright";
        if (validateParentRight(operationCode, stdRsmId)) {
            return;
        }

        //校验候选人的查看权限
        boolean changeWithDataPermission = this.isChangeWithDataPermission(candidateIds);
        if (!changeWithDataPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "CandidateDetailPagePlugin_3",
                    "tsc-tsirm-formplugin", new Object[0]));
            return;
        }

        if (checkLeaveError(stdRsmId, null)) {
            return;
        }

        boolean verfifySuccess = CertService.getInstance().verifyCertByPid(stdRsmId, this.getView());
        if (!verfifySuccess) {
            return;
        }

        //进行下一步操作
        TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds,
                positionIds);
        //操作成功
        if (talentPoolFallMessage.getFlag()) {
            this.getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
            return;
        }
        //操作失败
        if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
            // A failure without detail text becomes a single notification; with detail text, the
            // title and details are shown in an operation-result form instead.
            this.getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
        } else {
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(talentPoolFallMessage.getTitleMsg(),
                    talentPoolFallMessage.getErrorMsgTotal(), false);
            this.getView().showForm(formShowParameter);
        }

    }

    //操作储备到人才库
    private void operateReserveRecord(String actionId, Object returnData) {
        // Only the savetalent close action reaches the save logic.
        if (!"savetalent".equals(actionId)) {
            return;
        }

        //参数
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        List<Long> candidateIds = new ArrayList(1);
        candidateIds.add(stdRsmId);


        // The chosen rows' primary keys are the talent pool ids.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        //调用 人才库中关于储备到人才库的权限控制
        String operationCode = "storetotalentpoolright";
        // Checks run in order: the detail permission for storing, then the candidate view
        // permission; either failure stops before any pool lookup or save.
        if (validateParentRight(operationCode, stdRsmId)) {
            return;
        }

        //校验候选人的查看权限
        boolean changeWithDataPermission = this.isChangeWithDataPermission(candidateIds);
        if (!changeWithDataPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "CandidateDetailPagePlugin_3",
                    "tsc-tsirm-formplugin", new Object[0]));
            return;
        }

        List<Long> notExistsIds = TalentPoolMgtHelper.getInstance()
                .getNotExistsIds(talentPoolIds);
        // The save is refused only when every chosen pool has been deleted. Choosing three pools
        // with all three gone stops here, while one gone out of three proceeds. In that case the
        // missing pool is reported later in the summary, since more than one reservation was
        // attempted.
        if (notExistsIds.size() == talentPoolIds.size()) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "所选人才库已被删除，请联系管理员。",
                    "TALENTLIST_22",
                    "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
        // An empty result means no reservation records were produced, so nothing is saved, updated
        // or recorded.
        if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        // Passes the opening list's formId to the save operation as an option variable.
        operateOption.setVariableValue("formId", (String) this.getView().getFormShowParameter().getCustomParam("formId"));
        // Saves the new records on tsirm_reservere; the validate result of this save supplies
        // errorCount below.
        OperationResult addOperationResult = SaveServiceHelper.saveOperate("save",
                "tsirm_reservere",
                addReserveDtArrays, operateOption);
        //修改标准简历人才库保存状态
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        //展示受理提示结果
        int totalCount = talentPoolIds.size() * candidateIds.size();
        // totalCount is pools times candidates, and there is always exactly one candidate here.
        // Two chosen pools give 2 and take the summary branch; one pool gives 1 and takes the
        // single-result branch. The talent pool flag on the resume was updated above whatever
        // errorCount turns out to be.
        int errorCount = addOperationResult.getValidateResult().errorSize();
        if (totalCount > 1) {
            // With errors or deleted pools, a result form lists the details. If the service builds
            // no message map, the method returns here and skips the modify-time update, the
            // allocated-pool removal and the operation record below.
            if (errorCount > 0 || !notExistsIds.isEmpty()) {
                Map<String, String> returnMap = TalentListFunService.showReserveRecordMessageTalentPool(addReserveDtArrays, addOperationResult, talentPoolIds, notExistsIds, candidateIds);
                if (returnMap.isEmpty()) {
                    return;
                }
                this.getView().showForm(GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                        returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false));
            } else {
                TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
            }

        } else {
            //在这里 对离职员工的操作进行特殊的处理
            boolean isDimi = false;
            String dimiMessage = "";
            // For a single reservation, one error whose text equals the dimission message is shown
            // as that message. Any other outcome goes to showPageNotification, where success means
            // no errors.
            if (errorCount == 1) {
                String errorMessage = addOperationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                dimiMessage = ResManager.loadKDString(
                        "该员工已离职，操作失败。",
                        "TalentListFunService_15",
                        "tsc-tsirm-business", new Object[0]);
                if (dimiMessage.equals(errorMessage)) {
                    isDimi = true;
                }
            }
            if (isDimi) {
                this.getView().showErrorNotification(dimiMessage);
            } else {
                TalentListFunService.showPageNotification(this.getView(), errorCount <= 0, "savetalent");
            }

        }
        /*储备到人才库后、进行标准简历数据的修改时间的更新*/
        StandardResumeDataHelper.updateModifyTime(candidateIds);
        /*
         *储备成功后、根据是从在职还是离职页面执行的储备到人才库操作
         * 移除对应的已分配人才库中的储备记录。
         */
        if (errorCount <= 0) {
            // After an error-free save, the candidate's reservation in the allocated pool of the
            // source list is removed. The pool is the on-job or dimission constant chosen by
            // formId, and 0L for any other form.
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
            Long allocatedTPId = 0L;
            if ("tsirm_stdrsm_onjob".equals(formId)) {
                allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
            } else if ("tsirm_stdrsm_dimi".equals(formId)) {
                allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
            }
            List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
            unClassifiedCTalentPools.add(allocatedTPId);

            TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
        }
        //生成操作记录
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
    }

    //工具栏事件
    private void judgeIsEjectTips(String key) {
        // Runs only after the toolbar operation succeeded, and returns silently when the page has
        // no id.
        Object stdRsmId = this.getView().getFormShowParameter().getCustomParams().get("id");
        if (stdRsmId == null) {
            return;
        }

        // Parsing from the string form accepts whatever numeric type the parameter holds.
        Long stdId = Long.parseLong(stdRsmId.toString());
        List<Long> candidateIds = new ArrayList(1);
        candidateIds.add(stdId);
        // Storing opens the pool selector directly, since beforeDoOperation already checked its
        // permission. Recommending first checks the button permission through setPromptInfo and
        // then the certificate, and opens the position selector only if both pass. The other keys
        // registered in CLICK_MAP reach the default branch and do nothing here.
        switch (key) {
            case "storetotalentpool": {
                String btnName = ResManager.loadKDString("储备到人才库", "CandidateDetailPagePlugin_4",
                        "tsc-tsirm-formplugin", new Object[0]);
                //打开人才库
                selectTalentPool();

                break;
            }
            case "recommendtoposition": {
                String btnName = ResManager.loadKDString("推荐到职位", "CandidateDetailPagePlugin_5"
                        , "tsc-tsirm-formplugin", new Object[0]);
                if (setPromptInfo(key, candidateIds, btnName)) {
                    if (CertService.getInstance().verifyCertByPid(stdId, getView())){
                        selectPositions();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * @param key          权限点编码
     * @param candidateIds 候选人id
     * @param btnName      权限名称
     * @return true 有权限
     */
    private boolean setPromptInfo(String key, List<Long> candidateIds, String btnName) {
        // Asks which of the candidates the user may act on for this permission key on
        // tsirm_stdrsm. An empty answer means none, so a refusal naming the button is shown and
        // false returned. With one candidate, a non-empty list means that candidate is allowed.
        String pageNumber = "tsirm_stdrsm";
        List<Long> checkButtonIds = CheckPermissionHelper.getInstance().getCurTalentAuth(key, candidateIds, pageNumber);
        if (checkButtonIds.isEmpty()) {
            String message = ResManager.loadKDString("您没有{0}的权限", "CandidateDetailPagePlugin_8", "tsc-tsirm-formplugin", btnName);
            this.getView().showErrorNotification(message);
            return false;
        }
        return true;
    }


    /**
     * 打开人才库选择界面
     */
    private void selectTalentPool() {
        // 打开F7界面
        ListShowParameter listShowParameter = new ListShowParameter();

        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");

        // The bill form of the pool selector follows the list this page was opened from, on-job or
        // dimission, and the same id is passed on as its formId parameter. For any other formId
        // neither value is set.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");

        } else if ("tsirm_stdrsm_dimi".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        listShowParameter.setFormId("tsirm_talenttreelistf7");
        listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "CandidateDetailPagePlugin_4",
                "tsc-tsirm-formplugin", new Object[0]));

        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Closing the modal multi-select selector returns the chosen rows to closedCallBack under
        // the action id savetalent, where operateReserveRecord saves them.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");

        listShowParameter.setHasRight(Boolean.TRUE);
        this.getView().showForm(listShowParameter);
    }


    /**
     * 选择职位
     */
    private void selectPositions() {
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        // 打开F7界面
        ListShowParameter positionListShow = new ListShowParameter();
        positionListShow.setBillFormId("tsirm_position_f7view");
        positionListShow.setFormId("tsirm_positionlistf7");
        positionListShow.getOpenStyle().setInlineStyleCss(css);
        positionListShow.setMultiSelect(true);
        positionListShow.setShowTitle(false);
        positionListShow.setLookUp(true);
        // 只显示职位状态为 A、C 的职位
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(statusFilter);
        // The filter is set on the list itself, so positions in other statuses cannot be picked.
        positionListShow.getListFilterParameter().setQFilters(qFilterList);
        positionListShow.getOpenStyle().setShowType(ShowType.Modal);
        // The chosen positions come back to closedCallBack under selectposition and are handled by
        // recommend2Position.
        positionListShow.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        this.getView().showForm(positionListShow);
    }

    /**
     * 校验当前用户是否具有某个候选人的查看权限
     *
     * @param stdRsmIdList 候选人id
     * @return true 有权限
     */
    private boolean isChangeWithDataPermission(List<Long> stdRsmIdList) {
        // Returns true if any id in the answer maps to true; an empty answer gives false. Callers
        // pass a single candidate, so the result is that candidate's view permission.
        Map<Long, Boolean> longBooleanMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdList);
        AtomicBoolean isChange = new AtomicBoolean(false);
        longBooleanMap.forEach((key, value) -> {
            if (value) {
                isChange.set(true);
            }
        });
        return isChange.get();
    }
}
