package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 职位权限服务: the orgs and positions the current user holds the query right on.
 */
public class PositionPermService {

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    public static PositionPermService getInstance(Object param) {
        return new PositionPermService();
    }

    private HasPermOrgResult permOrgs() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", PERM_ITEM_VIEW);
    }

    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        HasPermOrgResult orgs = permOrgs();
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }

    /** Positions of the permitted business orgs; null when every org is permitted. */
    public QFilter getHavePermPositionQFilter() {
        HasPermOrgResult orgs = permOrgs();
        return orgs.hasAllOrgPerm() ? null : new QFilter("createorg.id", "in", orgs.getHasPermOrgs());
    }

    public List<Long> listHavePermPosition(QFilter filter) {
        return QueryServiceHelper.query("tsirm_position", "id", filter.toArray()).stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
