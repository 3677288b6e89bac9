package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The operation rights of interview management, checked before an operation's dialog or work starts.
 */
public class IntvOperateUtils {

    private static final Map<String, String> OPERATE_NAMES = Map.of("agent_evl", "代评价", "urge_evl", "催评价",
        "cancel_intv", "取消面试", "arg_intv", "安排面试");

    /** True when the current user holds the operation on interview tasks; otherwise the refusal is shown. */
    public static boolean invokeOperate(IFormView view, String operateKey) {
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_appfiletask", operateKey)) {
            return true;
        }
        view.showErrorNotification(ResManager.loadKDString("无“{0}”的操作权限，请联系管理员。", "IntvOperateUtils_0",
            "tsc-tsirm-business", OPERATE_NAMES.getOrDefault(operateKey, operateKey)));
        return false;
    }
}
