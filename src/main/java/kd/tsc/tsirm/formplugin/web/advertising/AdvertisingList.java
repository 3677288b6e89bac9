/*
 * Drives the advert list page: toolbar actions, hyperlinks, row display and the pages opened from
 * rows. For "startadvert", the licence check runs twice: beforeItemClick only shows a tip for
 * warning or exceed results, and beforeDoOperation cancels on a forbidden result. Most toolbar
 * actions need between one and twenty selected rows. Every operation except "refresh" ends by
 * refreshing the list. Approval detail pages open with the action id "close_approval_detail",
 * which closedCallBack matches to refresh the list and show the returned message.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.formplugin.service.AdvertService;

public class AdvertisingList extends HRDataBaseList {

    /**
     * 职位编号
     */
    public final static String POSITION_NUMBER = "position_number";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar "tbmain" item clicks reach beforeItemClick, where the licence tip and the
        // selection checks run.
        this.addItemClickListeners("tbmain");
        this.addClickListeners("advertdisable");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("startadvert".equals(operateKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A","tsirm_stdrsm");
            // An empty result, or one without "infoType", lets the operation go ahead.
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
                String infoType = (String) verifyCert.get("infoType");
                // Only the forbidden type cancels the operation. Warning and exceed results were
                // already shown as tips in beforeItemClick.
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    this.getView().showErrorNotification((String) verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }

    }

    /**
     * 操作执行完毕后处理
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 置顶/加急操作成功后的其它处理
        if (!HRObjectUtils.isEmpty(operationResult) && operationResult.isSuccess()) {
            // This runs for every successful operation, not only top or urgent ones. The service
            // receives the operation key and decides what to do.
            AdvertService.getInstance().afterTopOrUrgent(operateKey,this.getView());
        }
        // The enable tip is shown from the operation result, whether or not the operation
        // succeeded.
        if (HRStringUtils.equals("startadvert", operateKey)) {
            AdvertBusinessHelper.showEnableAdvTip(this.getView(), operationResult);
        }
        // Skipping "refresh" keeps the refresh invoked here from starting another one when it
        // completes.
        if (!HRStringUtils.equals("refresh", operateKey)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The platform's default link handling is cancelled, and the field name picks which page
        // to open.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        Long primaryKeyValue = (Long) this.getFocusRowPkId();

        // The advert is loaded for every link click, though only the approval and position links
        // use it.
        DynamicObject advertObj = AdvertTplExDataHelper.getInstance().queryAdvert(primaryKeyValue);

        if ("number".equals(fieldName)) {
            AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), primaryKeyValue);
        } else if ("advbillno".equals(fieldName)) {
            // 审批
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_approval_detail");
            // The approval page opens read-only with a close callback. Its action id is the one
            // closedCallBack checks.
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), advertObj.getLong("approvalid"), OperationStatus.VIEW, closeCallBack);
        } else if (POSITION_NUMBER.equals(fieldName)) {
            AdvertFormHelper.getInstance().openPositionDetailPage(this.getView(), advertObj);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        if ("startadvert".equals(operationKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A","tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
                String infoType = (String) verifyCert.get("infoType");
                // Warning and exceed results only show the message. They do not cancel, so the
                // click goes on to the operation.
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String) verifyCert.get("message"));
                }
            }
        }
        // 刷新、关闭等操作不做选中行校验
        if (this.notNeedControl(operationKey)) {
            return;
        }
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // For example, 21 selected rows or 0 rows cancel the click with a tip. Any count from 1 to
        // 20 passes.
        if (selectedRows.size() > 20) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可以选择20条数据执行。", "AdvertisingList_0", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        } else if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AdvertisingList_1", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        }
    }

    private boolean notNeedControl(String operationKey) {
        return operationKey.equals("refresh")
                || ("close".equals(operationKey))
                || operationKey.equals("stopadvertall")
                || operationKey.equals("refreshlist");
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // The refresh time is shown blank when it equals the publish time exactly, as Date.equals
        // compares milliseconds. If either value is null, the formatted value stays.
        if ("refreshtime".equals(fieldKey)) {
            Date pubTime = evt.getRowData().getDate("pubtime");
            Date refreshTime = evt.getRowData().getDate("refreshtime");
            if(!Objects.isNull(refreshTime) && !Objects.isNull(pubTime) && refreshTime.equals(pubTime))
                evt.setFormatValue("");
        }else if ("approvestatus".equals(fieldKey) || "advbillno".equals(fieldKey) || "approvalid".equals(fieldKey)) {
            // The approval status, bill number and approval id cells are all blanked for a row
            // whose approval status is "Z".
            String approvalStatus = evt.getRowData().getString("approvestatus");
            if (HRStringUtils.equals(approvalStatus,"Z")) evt.setFormatValue("");
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // The default double-click action is cancelled, and the advert detail page opens for the
        // clicked row's key.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), primaryKeyValue);
    }

    /**
     * 关闭弹窗的监听
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        //查看审批信息关闭后刷新界面再提交成功提醒
        if (HRStringUtils.equals(actionId, "close_approval_detail") && HRStringUtils.isNotEmpty(returnData)) {
            this.getView().invokeOperation("refresh");
            getView().activate();
            this.getView().showSuccessNotification(returnData);
        }
    }
}
