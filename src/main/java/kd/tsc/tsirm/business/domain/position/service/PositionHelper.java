package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 职位帮助类.
 */
public class PositionHelper {

    /** Whether the position of the page (its "positionid" param) is shown in the simple layout. */
    public static boolean isPositionSimpleView(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        return positionId != null && QueryServiceHelper.exists("tsirm_position", new QFilter("id", "=", positionId)
            .and(new QFilter("simpletype", "=", "1")).toArray());
    }
}
