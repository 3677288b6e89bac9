// Stand-in for the host's user service: users are the store's bos_user rows (name, number, org: the main org, ...).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Store;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The current user with the selected fields. */
    public static DynamicObject getCurrentUser(String selectFields) {
        return QueryServiceHelper.queryOne("bos_user", selectFields, new QFilter[]{new QFilter("id", "=", getCurrentUserId())});
    }

    /** The org of the user's bos_user row; 0 when there is none. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user == null ? 0L : user.getLong("org");
    }

    /** The user's fields, name as a multilingual value; null for no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        if (user == null) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>(user.values());
        info.put("name", new OrmLocaleValue(user.getString("name")));
        return info;
    }

    /** The users found of those ids, as getUserInfoByID gives them. */
    public static List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String, Object> info = getUserInfoByID(userId);
            if (info != null) {
                users.add(info);
            }
        }
        return users;
    }
}
