package kd.tsc.tsirm.business.domain.intv.service.jurisdiction;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;

/**
 * Who may see an interview: the rule the interview list filters by.
 */
public class IntvJurisdictionService {

    private static final IntvJurisdictionService INSTANCE = new IntvJurisdictionService();

    public static IntvJurisdictionService getInstance() {
        return INSTANCE;
    }

    /** A super user, the task's arranger, or one with rights on its application's position; false for an unknown task. */
    public boolean isHasIntvJur(Long id, String type) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        DynamicObject task = BusinessDataServiceHelper.loadSingle(id, "tsirm_" + type);
        if (task == null) {
            return false;
        }
        if (task.getLong("interviewarranger") == userId) {
            return true;
        }
        QFilter permitted = PositionPermService.getInstance(null).getHavePermPositionQFilter();
        QFilter one = new QFilter("id", "=", task.getLong("application.position"));
        return QueryServiceHelper.exists("tsirm_position", (permitted == null ? one : permitted.and(one)).toArray());
    }
}
