package kd.tsc.tsirm.business.domain.position.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Position data and the rights on it.
 */
public class PositionDataHelper {

    /**
     * The positions the current user holds rights on: those whose admin org is one the user is granted on
     * positions in (a grant without org covers every org).
     */
    public static Set<Long> getHashPermPositionIds() {
        Set<Long> orgIds = new HashSet<>();
        boolean allOrgs = false;
        QFilter[] grants = {new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("entity", "=", "tsirm_position")};
        for (DynamicObject grant : QueryServiceHelper.query("perm_grant", "org", grants)) {
            allOrgs |= grant.get("org") == null;
            orgIds.add(grant.getLong("org"));
        }
        Set<Long> positionIds = new HashSet<>();
        if (!allOrgs && orgIds.isEmpty()) {
            return positionIds;
        }
        QFilter[] filters = allOrgs ? new QFilter[0] : new QFilter("adminorg", "in", orgIds).toArray();
        QueryServiceHelper.query("tsirm_position", "id", filters).forEach(position -> positionIds.add(position.getLong("id")));
        return positionIds;
    }
}
