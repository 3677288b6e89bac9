package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 职位服务
 */
public class PositionMService {

    /** The view item on positions. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private PositionMService() {
    }

    /** The position exists and the current user holds the view item on positions. */
    public static boolean hasPositionPerm(Long positionId) {
        return QueryServiceHelper.exists("tsirm_position", new QFilter[]{new QFilter("id", "=", positionId)})
                && PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", VIEW_PERM_ITEM);
    }
}
