package kd.tsc.tsirm.business.domain.appfile;

import java.util.HashSet;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Who may act on application files.
 */
public class AppFilePermissionHelper {

    /** Whether the current user still handles every one of the files: is among each file's handlers (multi-basedata of bos_user). */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        QFilter mine = new QFilter("id", "in", appFileIds)
                .and(new QFilter("handler.fbasedataid", "=", UserServiceHelper.getCurrentUserId()));
        return QueryServiceHelper.query("tsirm_appfilemdl", "id", mine.toArray()).size() == new HashSet<>(appFileIds).size();
    }
}
