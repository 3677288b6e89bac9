package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 投递档案权限: a user's rights on application files in two ranges, the files of the orgs they manage (granted on
 * the manage list tsirm_appfile_viewm) and the files in their own charge (on the my-charge list tsirm_appfile_viewc).
 * A grant (perm_grant: user, entity, permitem, org) holds for its org, or for all orgs when it names none.
 */
public class AppFileRightHelper {

    private AppFileRightHelper() {
    }

    /** The orgs where the user holds the permission item over the files they manage. */
    public static HasPermOrgResult getManagePermResult(String permItem, Long userId) {
        return getPermOrgs("tsirm_appfile_viewm", permItem, userId);
    }

    /** The orgs where the user holds the permission item over the files in their own charge. */
    public static HasPermOrgResult getMyChargePermResult(String permItem, Long userId) {
        return getPermOrgs("tsirm_appfile_viewc", permItem, userId);
    }

    /** Whether the user holds the permission item, in either range, in the org that created the file's position. */
    public static boolean hasRight(Long appFileId, String appId, Long userId, String permItem) {
        DynamicObject appFile = QueryServiceHelper.queryOne("tsirm_appfile", "position.createorg",
            new QFilter[] {new QFilter("id", "=", appFileId)});
        if (appFile == null) {
            return false;
        }
        long orgId = appFile.getLong("position.createorg");
        for (HasPermOrgResult result : new HasPermOrgResult[] {getManagePermResult(permItem, userId),
            getMyChargePermResult(permItem, userId)}) {
            if (result.hasAllOrgPerm() || result.getHasPermOrgs().contains(orgId)) {
                return true;
            }
        }
        return false;
    }

    private static HasPermOrgResult getPermOrgs(String entity, String permItem, Long userId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, "tsirm", entity, permItem);
    }
}
