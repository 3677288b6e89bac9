// Stand-in for the host's permission service: answers from the store's perm_grant, perm_datarule and bos_user rows.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Store;

public class PermissionServiceHelper {

    /** Granted when a perm_grant row names the user, the entity and the permission item (the app is not read). */
    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.exists("perm_grant", grant(userId, entity, permItem));
    }

    /** A bos_user row with superuser true. */
    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user != null && user.getBoolean("superuser");
    }

    /**
     * The user's data rule on the entity for the permission item: the filters (property, cp, value)
     * of its perm_datarule rows, and-ed; null where it has none.
     */
    public static QFilter getDataRule(long userId, String appId, String entity, String permItem) {
        QFilter rule = null;
        for (DynamicObject row : Store.rows("perm_datarule")) {
            if (QFilter.testAll(grant(userId, entity, permItem), row)) {
                QFilter one = new QFilter(row.getString("property"), row.getString("cp"), row.get("value"));
                rule = rule == null ? one : rule.and(one);
            }
        }
        return rule;
    }

    private static QFilter[] grant(long userId, String entity, String permItem) {
        return new QFilter[]{new QFilter("user", "=", userId), new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)};
    }
}
