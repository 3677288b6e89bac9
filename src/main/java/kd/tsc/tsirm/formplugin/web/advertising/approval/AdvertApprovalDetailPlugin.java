/*
 * Runs the advertising approval bill detail page. Before opening, it checks that the bill exists.
 * On binding, it fills the position number, loads the publish channel pages, adjusts the layout
 * through a page-state object and clears the dirty flag. Before an operation, it dispatches on the
 * key to guards that re-read the bill from the database and cancel when its status no longer
 * allows the action. Abandon first shows a confirm dialog, and the page-cache key "abandon" lets
 * the re-invoked operation pass. After an operation, it switches between view and edit status,
 * refreshes, flags the parent page or returns a message to it and closes.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ApprovalBillPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 广告审批单详情表单插件
 */
public class AdvertApprovalDetailPlugin extends HRDataBaseEdit {
    /**
     * Prefix for the resource keys of this class's messages.
     */
    private static final String MODULE = AdvertApprovalDetailPlugin.class.getName();

    /**
     * 关闭时不计入变更的职位编号和是否审核字段
     */
    private static final String[] UN_CHANGED_PROPS = {"posnumber", "isaudit"};
    /**
     * 权限工具类
     */
    private static AdvertPermHelper advertPermHelper = AdvertPermHelper.getInstance();

    /**
     * Serves as the abandon operation key, the confirm callback id and the page-cache flag key.
     */
    private static final String ABANDON = "abandon";


    /**
     * 打开前校验审批单是否存在
     *
     * @param event 事件源
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // The page must be opened as a bill so the primary key can be read from the show
        // parameter.
        Object pkId = ((BillShowParameter) event.getFormShowParameter()).getPkId();
        boolean exist = AdvertApprovalHelper.existById(pkId);
        if (!exist) {
            // Opening is cancelled with a message when the record no longer exists in the
            // database.
            event.setCancel(true);
            event.setCancelMessage(ResManager.loadKDString("未找到对应的广告审批单，可能已被删除。", MODULE + "_1", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        String[] clickControls = {"closeap"};
        this.addClickListeners(clickControls);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        if (HRStringUtils.equals(key, "closeap")) {
            // The closeap control hides the tips panel.
            this.getView().setVisible(Boolean.FALSE, new String[]{"tipsflex"});
        }
    }


    /**
     * 数据绑定后根据状态调整页面
     *
     * @param event
     */
    @Override
    public void afterBindData(EventObject event) {
        this.changePageStatus();
        // 界面修改状态属性也要被重置，不然在关闭插件的时候会跳出来弹框
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(EventObject event) {

        // Setting posnumber marks the model dirty, so the flag is cleared afterwards; beforeClosed
        // also excludes posnumber from change tracking.
        super.beforeBindData(event);
        // 初始化职位编号
        this.initPosnumber();
        // 加载发布渠道
        AdvertApprovalHelper.loadPublishAdvPage(this.getView());
        this.getModel().setDataChanged(false);

    }

    private void initPosnumber() {
        // Wraps the position number in full-width brackets, e.g. number "P001" shows as "（P001）";
        // with no position, the field is left unset.
        DynamicObject approval = this.getModel().getDataEntity(true);
        DynamicObject position = approval.getDynamicObject("position");
        if (!HRObjectUtils.isEmpty(position)) {
            this.getModel().setValue("posnumber", "（" + position.getString("number") + "）");
        }
    }


    /**
     * 操作前的功能（在拦截器拦截之前）
     *
     * @param args 事件源
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Edit, save/submit and delete each run a guard that may cancel the operation.
        if ("edit".equals(operateKey)) {
            this.beforeEdit(args);
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit")) {
            this.beforeSubmit(args);
        } else if (HRStringUtils.equals(operateKey, "advertdelete")) {
            this.beforeDel(args);
            // 单据废弃不能恢复提示
        } else if (HRStringUtils.equals(operateKey, ABANDON) && HRStringUtils.isBlank(getView().getPageCache().get(ABANDON))) {
            args.setCancel(true);
            getView().showConfirm(ResManager.loadKDString("单据废弃后不能恢复，确认废弃吗？", "AdverApprovalDetailPlugin_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ABANDON, this));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        if ("edit".equals(operationKey)) {
            // Edit proceeds only if the "modify" view lock is obtained; otherwise the toolbar
            // click is cancelled.
            boolean lock = IntrecoPageHelper.isTakeViewLock(getView(), "modify");
            if (!lock) {
                evt.setCancel(true);
            }
        }
        else if (HRStringUtils.equals(operationKey, "close")) {
            // Close may be cancelled when a publish or channel sub-page has unsaved changes.
            this.showAllPageChangeTip(evt);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        int resultValue = messageBoxClosedEvent.getResult().getValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // A Yes on the change confirm raised by showAllPageChangeTip re-invokes close.
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals("datachange", callBackId)) {
            // 调用关闭
            this.getView().invokeOperation("close");
        }
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals(ABANDON, callBackId)) {
            // The flag is set before the database check so the re-invoked abandon is not
            // intercepted again; every failure path below removes it so the next request asks
            // again.
            this.getView().getPageCache().put(ABANDON, "1");
            Object pkIdObject = this.getModel().getDataEntity().getPkValue();
            DynamicObject dynamicObject = TsrbsHelper.selectById(Long.parseLong(pkIdObject.toString()), this.getView().getEntityId());
            if (null == dynamicObject) {
                getView().getPageCache().remove(ABANDON);
                this.getView().showTipNotification(ResManager.loadKDString("单据状态已发生变化，请刷新页面后重试。", "AdvertApprovalDetailPlugin_1", "tsc-tsirm-formplugin"));
                return;
            }
            String billStatus = dynamicObject.getString("billstatus");
            // Abandon continues only when the stored status is "G"; any other status, or a deleted
            // bill, stops it with a refresh hint.
            if (!"G".equals(billStatus)) {
                getView().getPageCache().remove(ABANDON);
                this.getView().showTipNotification(ResManager.loadKDString("单据状态已发生变化，请刷新页面后重试。", "AdvertApprovalDetailPlugin_1", "tsc-tsirm-formplugin"));
                return;
            }
            // 走废弃逻辑
            this.getView().invokeOperation("abandon");
        }
    }


    /**
     * 操作后执行的功能
     *
     * @param args 事件源
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "unsubmit")) {
            // Submit and unsubmit share one handler that may close the page or switch it to view
            // status.
            this.afterSubmitOrUn(args);
        } else if (HRStringUtils.equals(operateKey, "save")) {
            // 保存
            getView().updateView("billstatus");
            // Both the status field and the whole view are redrawn after saving.
            getView().updateView();
        } else if (HRStringUtils.equals(operateKey, "advertdelete")) {
            this.afterDel(args);
        } else if ("edit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 单据在编辑成功后要改变页面样式
            this.changeViewStatus(OperationStatus.EDIT);
        } else if (HRStringUtils.equals(operateKey, ABANDON)) {
            // 执行完成，清除缓存
            getView().getPageCache().remove(ABANDON);
            // The flag is cleared whether or not abandon succeeded; the view is redrawn only on
            // success.
            if (args.getOperationResult().isSuccess()) {
                getView().updateView();
            }
        }
    }

    /**
     * 界面关闭前的操作
     *
     * @param event
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        event.setSkipNoField(true);
        // 将职位编号 以及是否审核的标识 设置为未变更
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Clears the business-changed mark on posnumber and isaudit so that values set by this
        // plugin alone do not raise an unsaved-change prompt on close; a property missing from the
        // entity type is skipped.
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // 刷新缓存
        this.getModel().updateCache();

    }

    /**
     * 页面的状态变更
     *
     * @param operationStatus 页面的状态
     */
    private void changeViewStatus(OperationStatus operationStatus) {
        // The new status is set and the show parameter cached before the refresh.
        this.getView().setStatus(operationStatus);
        this.getView().cacheFormShowParameter();
        this.getView().invokeOperation("refresh");
    }

    /**
     * 关闭前检查发布页和渠道页是否有未保存的修改
     */
    private void showAllPageChangeTip(BeforeItemClickEvent evt) {
        // Expects the publish page id to be cached under "cachePublicPageId"; its view is checked
        // before any channel page.
        IFormView publishView = AdvertPublishHelper.getPageFromCache(this.getView(), "cachePublicPageId");
        if (publishView.getModel().getDataChanged()) {
            AdvertBusinessHelper.showCustomConfirm(publishView.getModel().getChangeDesc(), this, this.getView());
            evt.setCancel(true);
            return;
        }
        // Channel page ids are kept in the publish page's cache under keys starting with
        // "cache_channel_page_id_"; the first dirty page found shows its change description and
        // cancels the close.
        Map<String, String> allCache = publishView.getPageCache().getAll();
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            if (entry.getKey().startsWith("cache_channel_page_id_")) {
                IFormView channelView = this.getView().getView(entry.getValue());
                if (channelView.getModel().getDataChanged()) {
                    AdvertBusinessHelper.showCustomConfirm(channelView.getModel().getChangeDesc(), this, this.getView());
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    /**
     * 根据状态改变页面
     */
    private void changePageStatus() {
        // The approval-bill state object decides which controls change for the bill's current
        // state.
        ApprovalBillPageViewState viewState = new ApprovalBillPageViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(viewState, this.getView());
        pageAdvertContext.changePageByState();
    }


    /**
     * 删除前的校验
     *
     * @param args
     */
    private void beforeDel(BeforeDoOperationEventArgs args) {
        DynamicObject approval = this.getModel().getDataEntity(true);
        // 获取数据库数据，之前删除过的页面数据还在
        DynamicObject approvalRet = AdvertApprovalDataHelper.getInstance().loadApprovalData(approval.getLong("id"));
        if (approvalRet == null) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在。", MODULE + "_2", "tsc-tsirm-formplugin"));
        }
    }


    /**
     * 提交审批前的校验和操作
     *
     * @param args 事件源
     */
    private void beforeSubmit(BeforeDoOperationEventArgs args) {
        // 先校验，数据是否已经流转到下一个流程
        if (!this.validateSaveOrEdit(args)) {
            // validateSaveOrEdit has already cancelled the operation; the refresh shows the bill's
            // current state.
            this.getView().invokeOperation("refresh");
            return;
        }
        boolean assembled = AdvertApprovalHelper.assembleApprovalSnapByPage(this.getView(), args);
        // When the snapshot cannot be built from the page, the modifier is not recorded.
        if (!assembled) {
            return;
        }
        DynamicObject approval = this.getModel().getDataEntity(true);
        // 保存修改人
        AdvertDetailExDataHelper.getInstance().saveAdvertModifyUser(approval);
    }

    /**
     * 编辑前操作
     *
     * @param args
     */
    private void beforeEdit(BeforeDoOperationEventArgs args) {
        DynamicObject approval = this.getModel().getDataEntity(true);

        // The position audit check runs first. validateSaveOrEdit cancels args itself, so its
        // return value is not needed here.
        Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(approval);
        // A failed position audit check shows the message returned by the check and stops the edit
        // before the status check.
        if (!result.getLeft()) {
            this.getView().showErrorNotification(result.getRight());
            args.setCancel(true);
            return;
        }

        this.validateSaveOrEdit(args);
    }

    private boolean validateSaveOrEdit(BeforeDoOperationEventArgs args) {
        Object pkIdObject = this.getModel().getDataEntity().getPkValue();
        // The status is read from the database, not the page, so changes made elsewhere are
        // caught.
        DynamicObject dynamicObject = TsrbsHelper.selectById(Long.parseLong(pkIdObject.toString()), this.getView().getEntityId());
        // 判断数据是否已删除或者已被关闭
        String message = ResManager.loadKDString("单据状态已变更，请刷新数据。", "AdvertApprovalDetailPlugin_1", "tsc-tsirm-formplugin");
        if (null == dynamicObject) {
            this.getView().showTipNotification(message);
            args.setCancel(true);
            return false;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Only statuses "G" and "A" pass; e.g. a bill read as "B" shows the hint, cancels the
        // operation and returns false.
        if (!"G".equals(billStatus) && !"A".equals(billStatus)) {
            this.getView().showTipNotification(message);
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 删除后的提示信息处理
     *
     * @param args
     */
    private void afterDel(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            // The message is returned to the list, whose closedCallBack refreshes the list and
            // shows it.
            this.getView().returnDataToParent(ResManager.loadKDString("删除成功", MODULE + "_3", "tsc-tsirm-formplugin"));
            this.getView().close();
        } else {
            this.getView().showErrorNotification(operationResult.getMessage());
        }
    }

    /**
     * 提交或撤销提交后的处理
     *
     * @param args
     */
    private void afterSubmitOrUn(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        InteractionContext context = args.getOperationResult().getInteractionContext();
        // When the interaction context's custom parameter "id" is "0", the result message goes to
        // the parent and the page closes; nothing else here runs.
        if (null != context && HRStringUtils.equals(context.getCustShowParameter().get("id"), "0")) {
            this.getView().returnDataToParent(operationResult.getMessage());
            this.getView().close();
            return;
        }
        // A success or a result sponsored by "cancel" flags the parent page cache with
        // "datachange" and returns this page to view status.
        if (operationResult.isSuccess() || HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
            // 标识父页面做数据变更
            IFormView parentView;
            if ((parentView = this.getView().getParentView()) != null) {
                parentView.getPageCache().put("datachange", "1");
            }
            // 页面切换为查看状态
            this.changeViewStatus(OperationStatus.VIEW);
            // changeViewStatus has already refreshed once, and the page is refreshed again here.
            this.getView().invokeOperation("refresh");
            // A success notification is shown only for the "cancel" sponsor.
            if (HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
                this.getView().showSuccessNotification(operationResult.getMessage());
            }
        }
    }


}
