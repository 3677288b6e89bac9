/*
 * Completes the cancel of one arranged interview after the user answers the dialog opened with
 * callback id "bar_cancle". On a Yes answer it checks the operate permission again and runs four
 * checks on the interview. It then calls ArgIntvHelper.setCancelStatus and reports the result. The
 * class is static and keeps no state, so a plugin uses it by passing its own view and model.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;

public class ConfirmCallBackUtils {
    public static void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, IFormView view, IDataModel model) {
        // Other callback ids, and any answer other than Yes, do nothing.
        if (HRStringUtils.equals("bar_cancle", messageBoxClosedEvent.getCallBackId())) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Yes.equals(result)) {
                if (!IntvOperateUtils.invokeOperate(view, "cancel_intv")) {
                    return;
                }
                ArgIntvHelper argIntvHelper = new ArgIntvHelper();
                DynamicObject argIntv = model.getDataEntity().getDynamicObject("argintv");
                Long argIntvId = argIntv.getLong("id");
                // All four checks run on the interview id, and every one must pass. A single
                // failure shows a tip asking the user to refresh, and nothing is changed.
                IntvCheckResultEntity stateEntity = IntvCheckHelper.checkIntvState(argIntvId);
                IntvCheckResultEntity appFileTaskStatusEntity = IntvCheckHelper.checkAppFileTaskStatus(argIntvId);
                IntvCheckResultEntity startTimeEntity = IntvCheckHelper.checkIntvStartTime(argIntvId);
                IntvCheckResultEntity intvEvlStateEntity = IntvCheckHelper.checkIntvevlState(argIntvId);

                if (!(stateEntity.isCheckResult() && appFileTaskStatusEntity.isCheckResult() && startTimeEntity.isCheckResult() && intvEvlStateEntity.isCheckResult())) {
                    view.showTipNotification(ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                            "ConfirmCallBackUtils_0",
                            "tsc-tsirm-formplugin"));
                    return;
                }
                // The Boolean returned by setCancelStatus chooses the message; the view refreshes
                // in both cases.
                Boolean cancelStatus = argIntvHelper.setCancelStatus(argIntv);
                showNotificationHandle(view, cancelStatus);
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * On success the "bar_modify" and "bar_cancle" buttons are hidden, so the cancelled interview
     * can't be edited or cancelled again from this view.
     */
    public static void showNotificationHandle(IFormView view, Boolean cancelStatus) {
        if (cancelStatus) {
            view.showSuccessNotification(ResManager.loadKDString("取消成功。",
                    "ConfirmCallBackUtils_1",
                    "tsc-tsirm-formplugin"));
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_cancle");
        } else {
            view.showErrorNotification(ResManager.loadKDString("取消失败，面试已结束。",
                    "ConfirmCallBackUtils_2",
                    "tsc-tsirm-formplugin"));
        }
    }
}
