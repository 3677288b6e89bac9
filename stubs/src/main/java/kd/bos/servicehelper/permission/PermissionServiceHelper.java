// Stand-in for the host's permission service: answers from the store's perm_grant, perm_datarule and bos_user rows.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Store;

public class PermissionServiceHelper {

    /** Granted when a perm_grant row names the user, the entity and the permission item (the app is not read). */
    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.exists("perm_grant", grant(userId, entity, permItem));
    }

    /** Granted as above, by a row whose org is that org or that has no org. */
    public static boolean checkPermission(long userId, long orgId, String appId, String entity, String permItem) {
        return Store.rows("perm_grant").stream().anyMatch(row -> QFilter.testAll(grant(userId, entity, permItem), row)
            && (row.get("org") == null || row.getLong("org") == orgId));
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

    /**
     * The orgs the user holds the item on: every bos_org for a super user or a grant without org,
     * else the orgs of the matching perm_grant rows.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        List<DynamicObject> grants = QueryServiceHelper.query("perm_grant", "id,org", grant(userId, entity, permItem));
        if (isSuperUser(userId) || grants.stream().anyMatch(row -> row.get("org") == null)) {
            return new HasPermOrgResult(true, Store.rows("bos_org").stream().map(org -> org.getLong("id")).collect(Collectors.toList()));
        }
        return new HasPermOrgResult(false, grants.stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList()));
    }

    private static QFilter[] grant(long userId, String entity, String permItem) {
        return new QFilter[]{new QFilter("user", "=", userId), new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)};
    }
}
