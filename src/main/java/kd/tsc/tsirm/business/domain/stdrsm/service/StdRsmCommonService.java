package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 标准简历公共服务
 */
public class StdRsmCommonService {

    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    private static final String STDRSM = "tsirm_stdrsm";

    /** The permission item to view standard resumes. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /** The current user may view the resume: it exists and the user holds the view item on resumes. */
    public boolean queryStdRsmViewPermission(Long stdRsmId) {
        return queryStdRsmViewPermission(Arrays.asList(stdRsmId)).getOrDefault(stdRsmId, false);
    }

    /** Each existing resume of the list, with whether the current user may view it. */
    public Map<Long, Boolean> queryStdRsmViewPermission(List<Long> stdRsmIds) {
        boolean hasItem = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", STDRSM, VIEW_PERM_ITEM);
        Map<Long, Boolean> result = new HashMap<>(stdRsmIds.size());
        QueryServiceHelper.query(STDRSM, "id", new QFilter[]{new QFilter("id", "in", stdRsmIds)})
                .forEach(row -> result.put(row.getLong("id"), hasItem));
        return result;
    }
}
