package kd.tsc.tsirm.business.domain.intv.service.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * The rights to the interview operations (arg_intv, cancel_intv, ...).
 */
public class IntvOperateUtils {

    /** Whether the user holds the operation's right on the form's entity; a refusal is shown on the view. */
    public static boolean invokeOperate(IFormView view, String operateKey) {
        if (PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), "tsirm", view.getEntityId(), operateKey)) {
            return true;
        }
        view.showErrorNotification(ResManager.loadKDString("无该操作的权限，请联系管理员。", "IntvOperateUtils_0", "tsc-tsirm-business"));
        return false;
    }
}
