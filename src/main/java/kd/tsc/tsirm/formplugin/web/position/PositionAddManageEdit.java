/*
 * Embeds a position management page (form "tsirm_positionmanage") in the "managepanel" container
 * of a position edit form and keeps that child page in step with the parent. The child view is
 * looked up each time from the page id that the parent's page cache holds under
 * "tsirm_positionmanage". Changes to parent fields show, hide, enable or disable controls in the
 * child, and sendFormAction then pushes those changes to the client. Before most operations the
 * child's recruitment process must be filled in. After a successful save, the position id is
 * copied into the child, the child saves itself without validation, and the management data is
 * written back to the position. The scene and category pickers get a close callback so that the
 * chosen row is set on the field.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;

/**
 * 增编-职位管理的界面插件
 */
public class PositionAddManageEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(PositionAddManageEdit.class);

    /**
     * Key of the container on this form into which the management page is opened.
     */
    private static final String PANEL_MANAGE = "managepanel";           // 子容器
    /**
     * Key of a boolean field; when it becomes true, three controls of the child page are hidden,
     * and when it becomes false they are shown again.
     */
    public static final String SIMPLE_TYPE = "simpletype";
    /**
     * Operation key, reused as the name of the option variable that flags a save-and-commit run.
     */
    private static final String SAVE_COMMIT= "saveandcommit";

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        openPositionManagePage();
        resetWidgetLockable();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        final String fieldKey = args.getProperty().getName();
        IFormView view = this.getView();
        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        final IFormView childView = view.getView(pageIdCache);
        // Every branch below changes the child page, so the handler does nothing until the child
        // page exists.
        if(childView == null){
            return;
        }
        if (SIMPLE_TYPE.equals(fieldKey)) {
            ChangeData changeData = args.getChangeSet()[0];
            // A new value of true hides "flexpanelap1", "cfgresurule" and "posprin" in the child,
            // and false shows them.
            childView.setVisible(!(Boolean) changeData.getNewValue(),
                    new String[]{"flexpanelap1", "cfgresurule", "posprin"});
            view.sendFormAction(childView);
        } else if (HRStringUtils.equals("recruscene", fieldKey)) {
            // On a scene change, the lock state is reapplied first, then the current category and
            // scene ids are handed to the service along with the child view and this model.
            clearIntvevlqunr();
            resetWidgetLockable();
            Long recCategory = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "reccategory");
            Long recruscene = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "recruscene");
            PositionManageService.getInstance().recCategoryChanged(recCategory, recruscene, childView, getModel());
            view.sendFormAction(childView);
        } else if (HRStringUtils.equals("createorg", fieldKey)) {
            //保存编制组织后，将流程设为可编辑
            final ChangeData changeData = args.getChangeSet()[0];
            // The child's "recruproc" control is editable only while an org is set, so clearing
            // the org disables it again.
            childView.setEnable(changeData.getNewValue() != null, "recruproc");
            view.sendFormAction(childView);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // These two operations skip the recruitment process check and the save-and-commit flag.
        if (HRStringUtils.equals(operateKey, "savewithoutvail") || HRStringUtils.equals("gptright", operateKey)) {
            return;
        }

        IFormView view = this.getView();
        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        final IFormView childView = view.getView(pageIdCache);
        IDataModel childModel = childView.getModel();
        //获取招聘流程
        Object recruproc = childModel.getValue("recruproc");
        //获取招聘负责人
        DynamicObjectCollection authorizer = (DynamicObjectCollection) childModel.getValue("authorizer");
        StringBuilder recpersonName = new StringBuilder();
        // An empty process shows a tip and cancels the operation, but the method keeps running, so
        // the save-and-commit flag below is still set.
        if (HRObjectUtils.isEmpty(recruproc)) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“招聘流程”。",
                    "PositionAddManageEdit_0",
                    "tsc-tsirm-formplugin", new Object[0]));
            args.setCancel(true);
        }
        if (HRStringUtils.equals(SAVE_COMMIT,operateKey)){
            OperateOption operateOption = formOperate.getOption();
            // Passes the flag to the operation through its option under the key "saveandcommit"
            // with the value "true".
            operateOption.setVariableValue(SAVE_COMMIT,"true");
            formOperate.setOption(operateOption);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // The child page is only linked and saved when the parent operation succeeded.
        if (operationResult.isSuccess()) {

            // 获取职位ID
            Long positionId = (Long) this.getModel().getValue("id");

            // 取子容器管理数据，设置至职位管理
            IFormView view = this.getView();
            String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
            final IFormView childView = view.getView(pageIdCache);
            // 设置值到职位管理面板
            childView.getModel().setValue("position", positionId);
            //设置值到邮箱面板
            DynamicObjectCollection entryentity = childView.getModel().getEntryEntity("entryentity");
            // Each row of the child's mail entry gets the same position id as the child header.
            entryentity.forEach(entry -> entry.set("mailposition", positionId));
            // The changed values are pushed before the child's save is invoked, and pushed again
            // after it.
            view.sendFormAction(childView);

            // The child saves with "savewithoutvalidator" only after the parent has been saved and
            // has an id to point to.
            childView.invokeOperation("savewithoutvalidator");
            view.sendFormAction(childView);


            String currentTab = ((Tab) this.getView().getControl("tabap")).getCurrentTab();
            // When the user is on the "managemsg" tab, the parent's success message is hidden.
            if (HRStringUtils.equals(currentTab,"managemsg")){
                args.getOperationResult().setShowMessage(false);
            }
            // 将管理信息回写至职位
            PositionManageService.getInstance().setPositionManageToPosition(positionId);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    /**
     * Opens the child page only when the position has an id. An existing management record for the
     * position is opened in edit status by its id; otherwise a new page is opened, carrying the
     * "copyId" custom parameter when one was passed in.
     */
    private void openPositionManagePage() {
        // 获取职位ID
        Long positionId = (Long) this.getModel().getValue("id");
        HashMap<String, Object> parms = Maps.newHashMapWithExpectedSize(16);

        // 预填充 创建组织
        Long orgId = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "createorg");
        // The org id is passed as text, so a missing org is sent as the string "null".
        parms.put("createorg", String.valueOf(orgId));

        // 预填充 状态
        Object status = this.getModel().getValue("positionstatus");
        parms.put("positionstatus", status);

        //  打开管理信息主子页
        if (positionId != null) {
            DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
            if (manageInfo != null) {
                PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanage", PANEL_MANAGE, this.getView()
                        , BillOperationStatus.EDIT, OperationStatus.EDIT, manageInfo.getLong("id"), parms);
            } else {
                String copyId = (String) getView().getFormShowParameter().getCustomParam("copyId");
                if (HRStringUtils.isNotEmpty(copyId)) {
                    parms.put("copyId", copyId);
                }
                PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanage", PANEL_MANAGE, this.getView(), parms);
            }

        }
    }


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Each control is null-checked so that the listener is only added to the pickers this form
        // actually has.
        BasedataEdit scene = this.getControl("recruscene");
        if (scene != null) {
            scene.addBeforeF7SelectListener(this);
        }
        BasedataEdit category = this.getControl("reccategory");
        if (category != null) {
            category.addBeforeF7SelectListener(this);
        }
    }

    //招聘场景返回值处理
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The action id equals the field key set in beforeF7Select, so the picked value is written
        // back to the same field.
        if (HRStringUtils.equals(actionId, "recruscene") || HRStringUtils.equals(actionId, "reccategory")) {
            Object returnData = closedCallBackEvent.getReturnData();
            Object currentData = this.getModel().getValue(actionId);
            Long returnId = null;
            Long currentId = null;
            if (returnData instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
                // Only the first selected row is used, and its primary key is taken as a Long.
                ListSelectedRow row = listSelectedRows.get(0);
                returnId = (Long) row.getPrimaryKeyValue();
            }
            if (currentData != null) {
                DynamicObject obj = (DynamicObject) currentData;
                currentId = (Long) obj.getPkValue();
            }
            // A picker closed without a selection returns no rows, which leaves the field
            // unchanged. Setting a scene here triggers propertyChanged for "recruscene".
            if (returnId != null) {
                this.getModel().setValue(actionId, returnId);
            }
        }
    }

    /**
     * Returns null when no child page id is cached. It also returns null when the lookup throws a
     * KDException, which is logged.
     */
    private IFormView getManageView() {
        String pageIdCache = this.getView().getPageCache().get("tsirm_positionmanage");
        if (StringUtils.isEmpty(pageIdCache)) {
            return null;
        }
        IFormView manageView = null;
        try {
            manageView = this.getView().getView(pageIdCache);
        } catch (KDException ex) {
            logger.error(ex.getMessage());
        }
        return manageView;
    }

    //当前无需清理的字段
    private void clearIntvevlqunr() {}

    /**
     * Reapplies two rules: the child's "recruproc" is editable only when "createorg" is set, and
     * "adminorg" and "adminorgs" are editable only when "positionstatus" is null or "B". For
     * example, any status other than "B" locks both fields.
     */
    private void resetWidgetLockable() {
        IFormView manageView = getManageView();
        if (null == manageView) {
            return;
        }
        //控制特定控件是否可锁定，招聘流程只有在登记编制组织后才可锁定
        Object createOrg = this.getModel().getValue("createorg");
        manageView.setEnable(createOrg != null, "recruproc");
        Object status=this.getModel().getValue("positionstatus");
        if(null!=status&&!Objects.equals(status,"B")){
            this.getView().setEnable(false,"adminorg");
            this.getView().setEnable(false,"adminorgs");
        }else{
            this.getView().setEnable(true,"adminorg");
            this.getView().setEnable(true,"adminorgs");
        }
        this.getView().sendFormAction(manageView);
    }

    //招聘场景返回框处理
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Attaches a close callback named after the field, so the picker's result comes back
        // through closedCallBack.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, "recruscene") || HRStringUtils.equals(fieldKey, "reccategory")) {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            CloseCallBack closeCallBack = new CloseCallBack(this, fieldKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
    }


}
