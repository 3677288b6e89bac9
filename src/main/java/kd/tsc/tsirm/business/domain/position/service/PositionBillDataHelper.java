/*
 * Answers whether the current user holds the submit, or the submit-and-take-effect, function
 * permission on tsirm_positionbill in app tsirm. Both public checks go through one private
 * permission call.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 我管理的招聘职位申请单：当前用户的功能权限
 */
public class PositionBillDataHelper {

    /** 权限项：提交 */
    public static final String PERM_ITEM_SUBMIT = "positionbill_submit";
    /** 权限项：提交并生效 */
    public static final String PERM_ITEM_SUBMIT_EFFECT = "positionbill_submiteffect";

    private PositionBillDataHelper() {
    }

    public static boolean checkSubmitPerm() {
        return checkPerm(PERM_ITEM_SUBMIT);
    }

    public static boolean checkCommitPerm() {
        return checkPerm(PERM_ITEM_SUBMIT_EFFECT);
    }

    /**
     * The user is always taken from the request context, so the checks apply to the caller of the
     * current request only.
     */
    private static boolean checkPerm(String permItem) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_positionbill", permItem);
    }
}
