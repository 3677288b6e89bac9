package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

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
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "seclevel.index as index",
                new QFilter[]{new QFilter("id", "=", RequestContext.get().getCurrUserId())});
        return user == null || user.get("index") == null ? null : user;
    }
}
