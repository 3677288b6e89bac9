package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 招聘职位的数据权限：用户在招聘职位上有查看权的行政组织
 */
public class PositionPermService {

    /** 权限项：查看 */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private final long userId;

    private PositionPermService(long userId) {
        this.userId = userId;
    }

    /** The service for the user (null: the current user). */
    public static PositionPermService getInstance(Long userId) {
        return new PositionPermService(userId == null ? RequestContext.get().getCurrUserId() : userId);
    }

    /**
     * The administrative organisations the user may see positions of: all for a super user or for
     * a view grant without an org, else the orgs of the view grants.
     */
    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, "tsirm", "tsirm_position", PERM_ITEM_VIEW);
        return new AuthorizedOrgResult(orgs.hasAllOrgPerm(), orgs.hasAllOrgPerm() ? new ArrayList<>() : orgs.getHasPermOrgs());
    }

    /** The positions of the admin orgs the user may see; null when every org is permitted. */
    public QFilter getHavePermPositionQFilter() {
        AuthorizedOrgResult orgs = getPositionHasPermAdminOrgs();
        return orgs.isHasAllOrgPerm() ? null : new QFilter("adminorg.id", "in", orgs.getHasPermOrgs());
    }

    public List<Long> listHavePermPosition(QFilter filter) {
        return QueryServiceHelper.query("tsirm_position", "id", filter.toArray()).stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
