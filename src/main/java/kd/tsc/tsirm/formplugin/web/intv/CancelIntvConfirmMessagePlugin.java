/*
 * Guards the single-interview cancel button "bar_cancle" on a form whose data entity holds the
 * arranged interview "argintv". beforeDoOperation checks the current user's permission on
 * "tsirm_appfiletask". It then checks that the interview passes IntvCheckHelper.checkIntvStartTime
 * and has status "A", and only then opens a confirm dialog. The answer goes to
 * ConfirmCallBackUtils, which does the cancel itself.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;

public class CancelIntvConfirmMessagePlugin extends HRCoreBaseBillEdit {

    /**
     * Permission item id passed to PermissionServiceHelper.checkPermission for app "tsirm" and
     * entity "tsirm_appfiletask".
     */
    private static final String CANCEL_PERMIT = "1U+1+J+KGD5X";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners(
                "toolbarap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // The user id comes from the current request context.
        long currUserId = RequestContext.get().getCurrUserId();
        if (HRStringUtils.equals("bar_cancle", operate.getOperateKey())) {
            boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", CANCEL_PERMIT);
            // Without the permission the operation is cancelled and an error tells the user to
            // contact the administrator.
            if (!hasPerm) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("无取消面试权限，请联系管理员。",
                        "CancelIntvConfirmMessagePlugin_1",
                        "tsc-tsirm-formplugin"));
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The data entity must hold an "argintv" reference; its id, title and status drive the
            // checks below.
            DynamicObject argIntv = dataEntity.getDynamicObject("argintv");
            Long argId = argIntv.getLong("id");
            String argIntvTitle = argIntv.getString("interviewtitle");
            IntvCheckResultEntity intvCheckResultEntity = IntvCheckHelper.checkIntvStartTime(argId);
            String interviewstatus = argIntv.getString("interviewstatus");
            // Both conditions must hold. Otherwise a tip asks the user to refresh and retry, and
            // no dialog opens.
            if (intvCheckResultEntity.isCheckResult() && HRStringUtils.equals("A", interviewstatus)) {
                // The callback id "bar_cancle" must match the id ConfirmCallBackUtils tests, or
                // the answer is ignored.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("bar_cancle", this);
                this.getView().showConfirm(ResManager.loadKDString("是否确认取消面试：{0}",
                        "CancelIntvConfirmMessagePlugin_0",
                        "tsc-tsirm-formplugin",
                        argIntvTitle), MessageBoxOptions.OKCancel,
                        confirmCallBackListener);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                        "CancelIntvConfirmMessagePlugin_4",
                        "tsc-tsirm-formplugin"));
            }
        }
    }

    /**
     * Passes this form's view and model so the shared utility can read "argintv" and update the
     * view.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        ConfirmCallBackUtils.confirmCallBack(messageBoxClosedEvent, this.getView(), this.getModel());
    }

}
