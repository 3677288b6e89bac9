// Stand-in for the recruitment base data's business data permission service: answers from the store's perm_grant rows.
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class TSCBizDataPermService {

    /**
     * The admin organisations the user is granted the item on the entity for: a grant without an
     * org (or a super user) means all of them.
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(long userId, String appId, String entity, String permItem,
        String orgField, Map<String, Object> customParams) {
        List<DynamicObject> grants = List.of(BusinessDataServiceHelper.load("perm_grant", "org", new QFilter[]{
            new QFilter("user", "=", userId), new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}));
        boolean all = PermissionServiceHelper.isSuperUser(userId) || grants.stream().anyMatch(grant -> grant.get("org") == null);
        return new AuthorizedOrgResult(all, grants.stream().filter(grant -> grant.get("org") != null)
            .map(grant -> grant.getLong("org")).distinct().collect(Collectors.toList()));
    }
}
