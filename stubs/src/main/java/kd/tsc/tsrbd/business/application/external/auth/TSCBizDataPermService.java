// Stand-in for the recruitment base data's business data permission service: answers from the host's permission service.
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class TSCBizDataPermService {

    /**
     * The admin organisations the user is granted the item on the entity for: a grant without an
     * org (or a super user) means all of them.
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(long userId, String appId, String entity, String permItem,
        String orgField, Map<String, Object> customParams) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entity, permItem);
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }
}
