package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 职位帮助类: positions (tsirm_position).
 */
public class PositionHelper {

    /** The position, or null. */
    public static DynamicObject queryOne(long positionId) {
        return PositionDataHelper.getPositionObjByPositionId(positionId);
    }

    /** Whether the position of the page (its "positionid" param) is shown in the simple layout. */
    public static boolean isPositionSimpleView(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        return positionId != null && QueryServiceHelper.exists("tsirm_position", new QFilter("id", "=", positionId)
            .and(new QFilter("simpletype", "=", "1")).toArray());
    }
}
