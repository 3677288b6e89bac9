package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 人才库管理权限与安全级别
 */
public class TalentPoolMgtPermHelper {

    private TalentPoolMgtPermHelper() {
    }

    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /** Security levels apply to the current user: a level is set on the user. */
    public static boolean querySecurityConf() {
        return queryUserSecurityLevel() != null;
    }

    /** The current user's security level (its index), or null when none is set. */
    public static DynamicObject queryUserSecurityLevel() {
        DynamicObject user = UserServiceHelper.getCurrentUser("seclevel.index as index");
        return user == null || user.get("index") == null ? null : user;
    }
}
