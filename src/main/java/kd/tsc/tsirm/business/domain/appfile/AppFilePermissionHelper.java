package kd.tsc.tsirm.business.domain.appfile;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 投递档案交付范围: the files in a user's own charge, those of the positions whose management
 * (tsirm_positionmanage) names the user among its authorizers.
 */
public class AppFilePermissionHelper {

    private AppFilePermissionHelper() {
    }

    /** Whether every one of the files is still in the current user's own charge. */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        Set<Long> myPositions = myChargePositionIds();
        return QueryServiceHelper.query("tsirm_appfile", "position", new QFilter[] {new QFilter("id", "in", appFileIds)})
            .stream().allMatch(appFile -> myPositions.contains(appFile.getLong("position")));
    }

    /** The ids of the positions whose management names the current user among its authorizers. */
    public static Set<Long> myChargePositionIds() {
        return QueryServiceHelper.query("tsirm_positionmanage", "position", new QFilter[] {
                new QFilter("authorizer.fbasedataid", "=", RequestContext.get().getCurrUserId())})
            .stream().map(manage -> manage.getLong("position")).collect(Collectors.toSet());
    }
}
