package kd.tsc.tsirm.business.domain.appfile.list;

import kd.bos.orm.query.QFilter;

/**
 * 投递档案列表: the filters the candidate lists and pickers apply.
 */
public class AppFileListHelper {

    private AppFileListHelper() {
    }

    /** Application files still in the recruitment process. */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", "A");
    }

    /** Application files a notice may be pushed to: those still in the recruitment process. */
    public static QFilter getPushMessageQFilter() {
        return new QFilter("filestatus", "=", "A");
    }
}
