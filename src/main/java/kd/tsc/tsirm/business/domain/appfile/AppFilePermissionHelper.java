package kd.tsc.tsirm.business.domain.appfile;

import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 投递档案交付范围: the files in a user's own charge are those the "my candidates" list (tsirm_appfile_viewc) shows
 * him: its view right, narrowed by his data rule on it.
 */
public class AppFilePermissionHelper {

    private static final String MY_CHARGE_VIEW = "tsirm_appfile_viewc";
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private AppFilePermissionHelper() {
    }

    /** Whether every one of the files is still in the current user's own charge. */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        long userId = RequestContext.get().getCurrUserId();
        if (!PermissionServiceHelper.checkPermission(userId, "tsirm", MY_CHARGE_VIEW, VIEW_PERM_ITEM)) {
            return false;
        }
        QFilter rule = PermissionServiceHelper.getDataRule(userId, "tsirm", MY_CHARGE_VIEW, VIEW_PERM_ITEM);
        QFilter files = new QFilter("id", "in", appFileIds);
        return QueryServiceHelper.query("tsirm_appfile", "id", rule == null ? files.toArray() : new QFilter[] {files, rule})
            .size() == new HashSet<>(appFileIds).size();
    }
}
