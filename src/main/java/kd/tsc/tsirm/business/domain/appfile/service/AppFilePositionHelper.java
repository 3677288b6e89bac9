package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;

/**
 * 投递档案职位: the positions whose candidates a user's home cards count.
 */
public class AppFilePositionHelper {

    private AppFilePositionHelper() {
    }

    /**
     * The ids of the positions still recruiting (positionstatus A or C) that the orgs created; for the owner, only
     * those whose management (tsirm_positionmanage) names the current user among its authorizers. The field names
     * the property of the position given back, its id (every caller passes "position").
     */
    public static List<Long> getPositionIdsRightRecruing(String field, boolean isOwner, List<Long> orgs) {
        DynamicObject[] positions = BusinessDataServiceHelper.load("tsirm_position", "id", new QFilter[] {
            new QFilter("positionstatus", "in", Arrays.asList("A", "C")), new QFilter("createorg", "in", orgs)});
        List<Long> positionIds = Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList());
        if (!isOwner || positionIds.isEmpty()) {
            return positionIds;
        }
        Set<Long> owned = AppFilePermissionHelper.myChargePositionIds();
        return positionIds.stream().filter(owned::contains).collect(Collectors.toList());
    }
}
