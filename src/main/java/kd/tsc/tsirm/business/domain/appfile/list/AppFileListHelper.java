package kd.tsc.tsirm.business.domain.appfile.list;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;

/**
 * Filters of application file lists.
 */
public class AppFileListHelper {

    /** The files in process. */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue());
    }
}
