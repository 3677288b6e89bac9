// Stand-in for the recruitment base module's data permission service: the host's data rule of the user.
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class BizHRCSDataPermissionService {

    /** The user's data rule on the entity for the permission item; null where the user has none. */
    public static QFilter getDataRule(long userId, String appId, String entity, String permItem, Map<String, Object> params) {
        return PermissionServiceHelper.getDataRule(userId, appId, entity, permItem);
    }
}
