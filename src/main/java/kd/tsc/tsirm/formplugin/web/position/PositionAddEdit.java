/*
 * Drives the add and edit form for a recruitment position as a step-by-step tab wizard. It checks
 * the license when the form opens and again around submit, limits the organization pickers by
 * permission, and opens the position detail view after a successful save or submit. Form show
 * parameters carry state between events: copyId marks a copy of an existing position, isFirstOpen
 * separates the first bind from later ones, and modify and source change which buttons show and
 * where a save leads. The page cache holds the attachment list, the uids of removed attachments
 * and the administrative organization ids. afterRemove writes the removal list, and
 * beforeDoOperation hands it to the save operations through the operate option.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBaseInfoCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.common.constants.position.PositionConstants;
import kd.tsc.tsirm.formplugin.web.position.service.PositionJdService;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 新增/编辑表单
 */
public class PositionAddEdit extends HRDataBaseEdit implements TabSelectListener, BeforeF7SelectListener, AfterF7SelectListener, UploadListener {

    private static final Log log = LogFactory.getLog(PositionAddEdit.class);

    private static final String NEXT_STEP_BUTTON = "nextbutton";  // 下一步按钮
    private static final String LAST_STEP_BUTTON = "lastbutton"; // 上一步按钮

    private static final String SAVE_TEMP = "savetemp";  // 暂存
    private static final String BAR_PORTRAIT = "bar_portrait";  // 画像
    private static final String SUBMIT_ACTIVE = "submitactive"; // 提交并发布
    private static final String TAB_NAME = "tabap"; // tab
    private static final String TAB_BASE_MSG = "basemsg";   // 基本信息
    private static final String TAB_MANAGE_MSG = "managemsg";  // 管理信息
    private static final String TAB_RECPLAN = "recplan";  // 招聘需求

    private static final String SAVE_COMMIT = "saveandcommit";  // 保存提交并生效
    private static final String SAVE = "savewithoutvail";  // 保存

    /**
     * Page-cache key under which setF7SelectAdminOrgIdListInPageCache stores the position's
     * administrative organization ids as a Base64-serialized list.
     */
    private static final String CACHE_KEY_F7SELECTADMINORGIDLIST = "f7SelectAdminOrgIdList";

    private static final FileService fileService = FileServiceFactory.getAttachmentFileService();
    private static final TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();


    /**
     * 打开前校验许可并设置标题
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        // The base class may already have cancelled the open. The license check runs only when it
        // has not, but the caption and isFirstOpen flag below are set in both cases.
        super.preOpenForm(event);

        if (!event.isCancel()) {
            log.info("PositionAddEdit.preOpenForm");

            // The result map may be empty or lack infoType, and then nothing is blocked.
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");

            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                // Only a FORBIDDEN result cancels opening. WARNING and EXCEED are shown later as
                // tips by verifyCert once new data is created.
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    event.setCancelMessage((String) verifyCert.get("message"));
                    event.setCancel(true);
                }
            }
        }
        String caption = event.getFormShowParameter().getCaption();
        if (StringUtils.isBlank(caption)) {
            // 新增模式才需要设置默认标题
            event.getFormShowParameter().setCaption(
                    ResManager.loadKDString("新增招聘职位", "PositionAddEdit_0", "tsc-tsirm-formplugin"));
        } else {
            event.getFormShowParameter().setCaption(caption);
        }

        // Marks the first bind after opening. beforeBindData reads this flag and then clears it,
        // so copyId survives only that first bind.
        event.getFormShowParameter().setCustomParam("isFirstOpen", "1");
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        log.info("PositionAddEdit.afterCreateNewData.begin");
        // Only tip-level license states are surfaced here. The blocking FORBIDDEN case is handled
        // in preOpenForm and beforeDoOperation.
        verifyCert();
        log.info("PositionAddEdit.afterCreateNewData.end");
    }

    /**
     * 加载视图完成
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 进入第一页
        showControl(LAST_STEP_BUTTON, Boolean.FALSE);
        showControl(BAR_PORTRAIT, Boolean.FALSE);
        showControl("bar_submit", Boolean.TRUE);
        // Resets the dirty flag so that the values bound so far do not count as user edits.
        getModel().setDataChanged(false);

        // 复制功能传过来的
        String copyId = (String) this.getView().getFormShowParameter().getCustomParam("copyId");
        // copyId is present only on the first bind after the form is opened from a copy, because
        // beforeBindData clears it on later binds.
        if (HRStringUtils.isNotEmpty(copyId)) {
            // Wraps the default base-info copy service in an extension-point proxy. The lambda
            // gets the service through callAfter and copies the source position's values into the
            // current model; a null service is skipped.
            HRPluginProxy<IDynamicObjectCopyService> proxy = HRPlugInProxyFactory.create(new PositionBaseInfoCopyService(), IDynamicObjectCopyService.class, "kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService", null);
            proxy.callAfter((service) -> {
                if (service != null) {
                    service.copy(getView(), getModel());
                }
                return null;
            });
            // Copied values are the starting point, not edits, so the dirty flag is reset again
            // after the copy.
            getModel().setDataChanged(false);
            setAttachment(copyId);
            // Shows a success-styled info tip on the createorg field after a copy.
            FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "createorg", null);
            fieldTip.setSuccess(true);
            this.getView().showFieldTip(fieldTip);
        }
        // Runs last so that interviewer or recruitment-demand callers keep bar_submit hidden, even
        // though the defaults above made it visible.
        setInterViewer();
    }

    /**
     * 数据改变监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        // Only the multilingual name field is handled. Its new value is a collection of per-locale
        // rows, and only the first entry of the change set is read.
        String propertyName = property.getName();
        // 监听岗位名称字段是否输入
        Optional.of(propertyName).filter("name"::equals).ifPresent((key) -> {
            LocaleDynamicObjectCollection newValueCollection = (LocaleDynamicObjectCollection) e.getChangeSet()[0].getNewValue();
            List<DynamicObject> list = newValueCollection.stream()
                    .filter(dynamicObject -> null != dynamicObject && HRStringUtils.isNotEmpty(dynamicObject.getString("name")))
                    .collect(Collectors.toList());
            // GPT assistance is enabled when at least one locale row has a non-empty name. For
            // example, clearing the name in every language disables it.
            PositionJdService.getInstance().setGptEnable(this.getView(), CollectionUtils.isNotEmpty(list));
        });
    }

    /**
     * 注册监听
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the next and previous buttons are dispatched by itemClick; the other registered
        // keys fall through to the base class.
        this.addItemClickListeners(new String[]{NEXT_STEP_BUTTON, LAST_STEP_BUTTON, SAVE_TEMP, SUBMIT_ACTIVE, "bar_submit"});


        Tab tab = this.getView().getControl(TAB_NAME);
        // Tab selections are routed to tabSelected, which switches the toolbar layout.
        tab.addTabSelectListener(this);

        // 行政组织添加F7操作后事件监听
        BasedataEdit adminOrg = this.getControl("adminorg");
        // The before listener filters the picker by permission, and the after listener syncs
        // adminorgs with the chosen organization.
        adminOrg.addBeforeF7SelectListener(this);
        adminOrg.addAfterF7SelectListener(this);

        // 编制部门监听
        OrgEdit orgEdit = this.getView().getControl("createorg");
        // createorg needs only the before listener, which passes the user's organization range to
        // the picker.
        orgEdit.addBeforeF7SelectListener(this);

        //监听附件删除
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        // Attachment removals are reported to afterRemove, which records them for the save
        // operations.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        Object[] urls = evt.getUrls();
        // Only the first removed entry is handled. Its uid identifies both the temporary file and
        // the cached panel entry, and without a uid nothing is changed.
        LinkedHashMap<String, Object> url = (LinkedHashMap<String, Object>) urls[0];
        Object uid = url.get("uid");
        if (null == uid) {
            return;
        }
        // 删除临时附件
        AttachmentServiceHelper.removeTemp("tsirm_positiontpl", this.getView().getPageId(), uid);

        String strAttachments = this.getView().getPageCache().get("attachmentpanelap");
        // The cached list exists only after setAttachment has run. Without it there is nothing to
        // prune, and no deletion is recorded.
        if (HRStringUtils.isNotEmpty(strAttachments)) {
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(strAttachments, List.class);
            Optional.ofNullable(attachments).ifPresent(attachList -> {
                List<Map<String, Object>> newAttachments = Lists.newArrayListWithCapacity(attachList.size());
                List<Object> deleteAttachments = Lists.newArrayListWithCapacity(attachList.size());
                // Splits the cached list by uid. For example, a cache of [a,b,c] with b removed
                // becomes [a,c] in the cache and [b] in the delete list.
                attachList.forEach(map -> {
                    if (!uid.equals(map.get("uid"))) {
                        newAttachments.add(map);
                    } else {
                        deleteAttachments.add(map.get("uid"));
                    }
                });
                this.getView().getPageCache().put("attachmentpanelap", SerializationUtils.toJsonString(newAttachments));
                // The uids removed by this event join those removed before.
                // beforeDoOperation passes the key's value to save and submit operations.
                String deleted = this.getView().getPageCache().get("attachmentpanelapDELETE");
                if (HRStringUtils.isNotEmpty(deleted)) {
                    // Earlier uids are inserted at the front so the list keeps removal order. For
                    // example, a stored [a] plus a new [b] becomes [a,b].
                    deleteAttachments.addAll(0, SerializationUtils.fromJsonString(deleted, List.class));
                }
                this.getView().getPageCache().put("attachmentpanelapDELETE", SerializationUtils.toJsonString(deleteAttachments));
            });
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // The JD service handles the event first. If the form still carries a copyId, the
        // attachment panel is then re-bound, and setAttachment reads the cached list rather than
        // querying again.
        PositionJdService.getInstance().customEvent(e, this.getView());
        String copyId = (String) this.getView().getFormShowParameter().getCustomParam("copyId");
        if (HRStringUtils.isNotEmpty(copyId)) {
            setAttachment(copyId);
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The current tab is read before dispatch because the step buttons choose their target
        // from it.
        String currentTab = ((Tab) this.getView().getControl(TAB_NAME)).getCurrentTab();
        switch (key) {
            case NEXT_STEP_BUTTON:
                nextStepButton(currentTab);
                break;
            case LAST_STEP_BUTTON:
                lastStepButton(currentTab);
                break;
            default:
                break;
        }
    }

    /**
     * 监听页签选择事件
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // Any tab other than basemsg, recplan included, gets the manage-info button layout.
        if (TAB_BASE_MSG.equals(subTabKey)) {
            setBaseMsgButton();
        } else {
            setManageMsgButton();
        }
        // The default recruitment category is applied again on every tab switch.
        PositionManageService.getInstance().setDefaultRecCategory(getView());
    }

    @Override
    public void beforeBindData(EventObject event) {

        super.beforeBindData(event);
        // isFirstOpen is still set only on the bind that follows preOpenForm. On any later bind
        // copyId is dropped, so the copy logic in afterBindData and customEvent does not repeat.
        if (getView().getFormShowParameter().getCustomParam("isFirstOpen") == null){
            //非首次进入编辑页面时，清空copyId
            getView().getFormShowParameter().setCustomParam("copyId",null);
        }
        getView().getFormShowParameter().setCustomParam("isFirstOpen",null);
        // The cleared flag and copyId are stored in the cached show parameter so that later binds
        // see them.
        getView().cacheFormShowParameter();
        //行政组织F7选择控制
        setF7SelectAdminOrgIdListInPageCache();
    }

    //行政组织F7选择控制
    private void setF7SelectAdminOrgIdListInPageCache() {
        //行政组织集合
        MulBasedataDynamicObjectCollection adminOrgAll = (MulBasedataDynamicObjectCollection) getModel().getValue("adminorgs");
        // The cache is written only when the position has at least one administrative
        // organization; otherwise it is left untouched.
        if(ObjectUtils.isNotEmpty(adminOrgAll)){
            // Each multi-basedata row points to its organization through fbasedataid, and that
            // organization's id is collected.
            List<Long> adminOrgAllIdList = adminOrgAll.stream().map(adminorg -> adminorg.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            if(ObjectUtils.isNotEmpty(adminOrgAllIdList)){
                //行政组织集合缓存
                getPageCache().put(CACHE_KEY_F7SELECTADMINORGIDLIST, SerializationUtils.serializeToBase64(adminOrgAllIdList));
            }
        }
    }

    /**
     * 编辑保存后在当前页打开职位详情
     */
    private void showPositionViewFromModify(String positionId,String operateKey) {
        // 走编辑保存逻辑后跳转职位详情页
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_position_view");
        // Replaces this form with the read-only detail view of the saved position, captioned with
        // its name.
        baseShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setCaption(getModel().getDataEntity().getString("name"));
        // Closing the detail view calls back PositionList with the tsirm_positiontpl action id.
        baseShowParameter.setCloseCallBack(new CloseCallBack("kd.tsc.tsirm.formplugin.web.position.PositionList", "tsirm_positiontpl"));
        baseShowParameter.setPkId(positionId);
        // 传递操作标识
        baseShowParameter.setCustomParam("messageFlag", operateKey);
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 操作执行结束后处理事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // The id is read after the operation has run, from the model's data entity.
        String positionId = getModel().getDataEntity().getString("id");
        // modify is true when a detail page opens this form to edit an existing position.
        Boolean modify = (Boolean) this.getView().getFormShowParameter().getCustomParam("modify");
        // In modify mode, any of the three save keys leads to the detail page in the current form
        // once it succeeded; a failed one keeps the user's edits on this form.
        boolean isSaveOrSubmit = "savewithoutvail".equals(operateKey) || "saveandcommit".equals(operateKey) || HRStringUtils.equals("submit", operateKey);
        // 详情部分编辑跳转
        if (modify != null && modify && isSaveOrSubmit && operationResult.isSuccess()) {
            showPositionViewFromModify(positionId,operateKey);
        // 招聘职位列表-新增保存/提交成功跳转职位详情页
        } else if ((SAVE_COMMIT.equals(operateKey) || HRStringUtils.equals("submit", operateKey)) && operationResult.isSuccess()) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("tsirm_position_view");
            // The new-position path opens the detail view in a new main tab rather than replacing
            // this form.
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShowParameter.setStatus(OperationStatus.VIEW);
            baseShowParameter.setCaption(getModel().getDataEntity().getString("name"));
            baseShowParameter.setCloseCallBack(new CloseCallBack("kd.tsc.tsirm.formplugin.web.position.PositionList", "tsirm_positiontpl"));
            baseShowParameter.setPkId(positionId);
            // 传递操作标识
            baseShowParameter.setCustomParam("messageFlag", operateKey);
            // The page id comes from getPageId, which combines the position id with the first
            // recruitment-demand id when one is present.
            baseShowParameter.setPageId(getPageId(positionId));
            String copyParentViewId = (String) this.getView().getFormShowParameter().getCustomParam("copyParentViewId");
            // When the form came from a copy, the copy's parent view is notified and recorded as
            // parentViewId; otherwise the direct parent's page id is used.
            if(HRStringUtils.isNotEmpty(copyParentViewId)){
                baseShowParameter.setCustomParam("parentViewId", copyParentViewId);
                IFormView view = getView().getView(copyParentViewId);
                if(null != view) {
                    getView().sendFormAction(view);
                }
            } else{
                baseShowParameter.setCustomParam("parentViewId",this.getView().getParentView().getPageId());
            }
            // copyId is removed before the detail view opens, and this form is closed after the
            // new tab is shown.
            this.getView().getFormShowParameter().getCustomParams().remove("copyId");
            this.getView().showForm(baseShowParameter);
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        OperateOption operateOption = formOperate.getOption();
        // operationValue is reset to false on every operation before any check runs.
        operateOption.setVariableValue("operationValue", "false");
        String operateKey = formOperate.getOperateKey();
        // Unlike verifyCert(), which only shows tips, a FORBIDDEN license cancels submit and
        // commit here. The method does not return, so the permission checks below still run and
        // may show their own messages.
        if("submit".equals(operateKey) || SAVE_COMMIT.equals(operateKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(verifyCert.get("infoType"))) {
                    this.getView().showErrorNotification((String) verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }
        if(HRStringUtils.equals("submit", operateKey)){
            //判断是否有提交的功能权限
            if(!PositionBillDataHelper.checkSubmitPerm()){
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“我管理的招聘职位申请单”的“提交”的功能权限", "PositionAddEdit_2", "tsc-tsirm-formplugin"));
            }
        }
        if(HRStringUtils.equals("saveandcommit", operateKey)){
            //判断是否有提交并生效的功能权限
            if(!PositionBillDataHelper.checkCommitPerm()){
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“我管理的招聘职位申请单”的“提交并生效”的功能权限", "PositionAddEdit_3", "tsc-tsirm-formplugin"));
            }
        }

        // Both save keys need an administrative organization. On cancel the method returns at
        // once, so copy handling and attachment deletions are skipped.
        if((SAVE_COMMIT.equals(operateKey) || SAVE.equals(operateKey))){
            DynamicObject adminOrg = (DynamicObject)getModel().getValue("adminorg");
            if (adminOrg == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择行政组织。", "PositionAddEdit_1", "tsc-tsirm-formplugin"));
                args.setCancel(true);
                return;
            }

            String copyId = (String) this.getView().getFormShowParameter().getCustomParam("copyId");
            // A copy gets a fresh number from the tsirm_position code rule, and the source id is
            // passed to the operation as copyid. copyId is then set to an empty string so that a
            // second save does not repeat this.
            if(HRStringUtils.isNotEmpty(copyId)) {
                CodeRuleUtils.generateOneCodeRule("number", "tsirm_position", this.getModel().getDataEntity());
                operateOption.setVariableValue("copyid", copyId);
                this.getView().getFormShowParameter().setCustomParam("copyId", "");
            }
        }

        // Submit also receives the uid list stored by afterRemove, which may be absent if nothing
        // was removed.
        if ((SAVE_COMMIT.equals(operateKey) || SAVE.equals(operateKey) || "submit".equals(operateKey))) {
            String deleteAttachment = this.getView().getPageCache().get("attachmentpanelapDELETE");
            operateOption.setVariableValue("attachmentpanelapDELETE", deleteAttachment);
        }
        // Writes the changed option back so the operation sees operationValue, copyid and the
        // deletion list.
        formOperate.setOption(operateOption);

    }

    /**
     * 面试官表单调用或招聘需求来源时，隐藏画像、保存、提交按钮并锁定页签
     */
    private void setInterViewer() {
        // 表单调用标识
        Boolean positionInterviewFlag = (Boolean) getView().getFormShowParameter().getCustomParam("posInterviewerForm");
        // 单据来源
        String source = (String) this.getView().getFormShowParameter().getCustomParam("source");
        // Either trigger, posInterviewerForm true or source recreq, hides the portrait, save and
        // submit bars. It also disables the recruitment-plan panel, both tabs and the manage
        // panel.
        if ((positionInterviewFlag != null && positionInterviewFlag) || (HRStringUtils.isNotEmpty(source) && HRStringUtils.equals(source, "recreq"))) {
            getView().setVisible(Boolean.FALSE, new String[]{BAR_PORTRAIT, "bar_save", "bar_submit", SUBMIT_ACTIVE});
            this.getView().setEnable(Boolean.FALSE, new String[]{"recplanpanel", TAB_BASE_MSG, TAB_MANAGE_MSG, "managepanel"});
        }
    }

    public String getPageId(String positionId) {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the base id from the position id, the app, the detail form id and this form's
        // root page id.
        String pageId = PageUtils.getPageId(positionId, "tsirm", "tsirm_position_view", getView().getFormShowParameter().getRootPageId());
        stringBuilder.append(pageId);
        Object recReqIds = this.getView().getFormShowParameter().getCustomParam("recreqIds");
        // Appends the first recruitment-demand id when the caller passed recreqIds. For example, a
        // base P with [5,7] gives P5, while an empty list or none gives just P.
        if (!HRObjectUtils.isEmpty(recReqIds)) {
            List<Long> idList = (List<Long>) recReqIds;
            if (idList.size() == 0) {
                return stringBuilder.toString();
            }
            stringBuilder.append(idList.get(0));
        }
        return stringBuilder.toString();
    }


    /**
     * 基本信息-操作按钮
     */
    private void setBaseMsgButton() {
        showControl(NEXT_STEP_BUTTON, Boolean.TRUE);
        // The previous button appears only when the recruitment-demand tab is configured through
        // IS_SHOW_RECRUITDEMAND.
        showControl(LAST_STEP_BUTTON, PositionConstants.IS_SHOW_RECRUITDEMAND ? Boolean.TRUE : Boolean.FALSE);
        showControl(BAR_PORTRAIT, Boolean.TRUE);
        showControl(SUBMIT_ACTIVE, Boolean.TRUE);
        showControl("bar_submit", Boolean.TRUE);
        // 按来源控制画像、保存、提交按钮
        setInterViewer();
    }

    /**
     * 管理信息-操作按钮
     */
    private void setManageMsgButton() {
        showControl(NEXT_STEP_BUTTON, Boolean.FALSE);
        showControl(LAST_STEP_BUTTON, Boolean.TRUE);
        showControl(BAR_PORTRAIT, Boolean.FALSE);
        // 单据来源
        String source = (String) this.getView().getFormShowParameter().getCustomParam("source");
        // A recreq source returns before any submit button is shown again, so the buttons hidden
        // by setInterViewer stay hidden.
        if (HRStringUtils.isNotEmpty(source) && HRStringUtils.equals(source, "recreq")) {
            return;
        }

        Boolean modify = (Boolean) this.getView().getFormShowParameter().getCustomParam("modify");
        // In modify mode submit-and-publish stays hidden on this tab.
        if (modify != null && modify) {
            showControl(SUBMIT_ACTIVE, Boolean.FALSE);
        } else {
            showControl(SUBMIT_ACTIVE, Boolean.TRUE);
        }
        showControl("bar_submit", Boolean.TRUE);
        // 面试官表单调用时保持隐藏
        setInterViewer();
    }

    /**
     * 下一步处理
     */
    private void nextStepButton(String currentTab) {
        // From recplan next goes to basemsg, and from any other tab it goes to managemsg.
        if (TAB_RECPLAN.equals(currentTab)) {
            showNavigation(TAB_BASE_MSG);
        } else {
            showNavigation(TAB_MANAGE_MSG);
        }
    }

    /**
     * 上一步处理
     */
    private void lastStepButton(String currentTab) {
        if (TAB_BASE_MSG.equals(currentTab)) {
            // Going back from basemsg does nothing when the recruitment-demand tab is not
            // configured.
            if (PositionConstants.IS_SHOW_RECRUITDEMAND) {
                showNavigation(TAB_RECPLAN);
            }
        } else {
            showNavigation(TAB_BASE_MSG);
        }
    }


    /**
     * 设置附件类型的数据反显
     */
    private void setAttachment(String copyId) {
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        List<Map<String, Object>> attachments;
        // A cached list wins over a fresh query, so removals already pruned by afterRemove persist
        // across re-binds.
        String strAttachments = this.getView().getPageCache().get("attachmentpanelap");
        if (HRStringUtils.isNotEmpty(strAttachments)) {
            attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(strAttachments, List.class);
        } else {
            // The first call loads the source position's attachments under the tsirm_positiontpl
            // form and caches them for later calls.
            attachments = AttachmentServiceHelper.getAttachments("tsirm_positiontpl", copyId, "attachmentpanelap");
            getView().getPageCache().put("attachmentpanelap", SerializationUtils.toJsonString(attachments));
        }

        attachmentPanel.bindData(attachments);
    }

    /**
     * 切换页签
     */
    private void showNavigation(String tabName) {
        ((Tab) this.getView().getControl(TAB_NAME)).activeTab(tabName);
    }

    /**
     * @param controlName
     * @param ifShow      显示或隐藏
     */
    private void showControl(String controlName, Boolean ifShow) {
        getView().setVisible(ifShow, new String[]{controlName});
    }

    /**
     * 设置字段值
     */
    public void setValByDyn(DynamicObject positionDyn, List<String> copyVal) {
        // A null key list copies nothing. Otherwise each named property of positionDyn is set on
        // the model under the same key.
        if (copyVal == null) {
            return;
        }
        copyVal.forEach(val -> getModel().setValue(val , positionDyn.get(val)));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String property = beforeF7SelectEvent.getProperty().getName();
        if ("adminorg".equals(property)) {
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            // 取有权限的行政组织
            AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
            // Users with permission on all organizations get no filter; others see only their
            // permitted organization ids.
            if (!authorizedOrgResult.isHasAllOrgPerm()) {
                customQFilters.add(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
            }
        } else if ("createorg".equals(property)){
            // 编制部门限定为本人的组织范围
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("range", RuleBizHelper.getOrgByUserId());
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // adminorgs follows the single adminorg choice. A selection replaces the collection with
        // just that id, and a cleared choice empties it.
        String name = ((BasedataEdit) afterF7SelectEvent.getSource()).getProperty().getName();
        if ("adminorg".equals(name)) {
            DynamicObject adminorg = (DynamicObject) getModel().getValue("adminorg");
            if (adminorg != null) {
                String[] ids = {adminorg.getString("id")};
                getModel().setValue("adminorgs", ids);
            } else {
                getModel().setValue("adminorgs", null);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

        String operationKey = evt.getOperationKey();

        // Warning-level license tips appear on the click itself, before beforeDoOperation runs the
        // blocking check.
        if("submit".equals(operationKey) || SAVE_COMMIT.equals(operationKey)) {
            verifyCert();
        }
    }

    /**
     * 关闭前清理父页面复制缓存
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            // Removes the parent view's opCopyCache entry when this form closes; there is nothing
            // to remove when the form has no parent.
            parentView.getPageCache().remove("opCopyCache");
        }
    }

    private void verifyCert() {
        Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
        if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
            String infoType = (String) verifyCert.get("infoType");
            // Only WARNING and EXCEED produce a tip. FORBIDDEN and any other state are left to
            // preOpenForm and beforeDoOperation, which cancel instead.
            if (Lists.<String>newArrayList(VerifyCertTypeEnum.WARNING.getValue(), VerifyCertTypeEnum.EXCEED.getValue()).contains(infoType)) {
                this.getView().showTipNotification((String) verifyCert.get("message"));
            }
        }
    }

}
