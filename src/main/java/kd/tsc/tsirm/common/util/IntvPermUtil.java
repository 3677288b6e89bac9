package kd.tsc.tsirm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Rights on interview pages' buttons.
 */
public class IntvPermUtil {

    /** True when the current user is granted the item on the entity in the org. */
    public static boolean verifyHasPerm(String entityId, String permItem, long orgId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId, "tsirm", entityId, permItem);
    }
}
