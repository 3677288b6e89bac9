package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 人才库权限
 */
public class CheckPermissionHelper {

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The candidates (existing resumes among those given) the current user may run a button's action on: all of
     * them when the user holds the button's item (its key) on the page's entity, else none.
     */
    public List<Long> getCurTalentAuth(String buttonKey, List<Long> candidateIds, String pageNumber) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", pageNumber, buttonKey)) {
            return new ArrayList<>(0);
        }
        return QueryServiceHelper.query("tsirm_stdrsm", "id", new QFilter[]{new QFilter("id", "in", candidateIds)}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
