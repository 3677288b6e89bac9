/*
 * Maps application resumes to the data status of the standard resume behind each one, using two
 * queries joined in memory, and supplies the localized tip for a selection whose candidate was
 * deleted.
 */
package kd.tsc.tsirm.business.domain.rsm.unallocate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 未分配简历
 */
public class UnAllocateRsmHelper {

    private UnAllocateRsmHelper() {
    }

    /** The data status of the standard resume behind each application resume, by application resume id. */
    public static Map<Long, String> getStdRsmStatusMap(List<Long> rsmIds) {
        // Application resume id to standard resume id, filled from one query over tsirm_rsm.
        Map<Long, Long> stdRsmIds = new HashMap<>(rsmIds.size());
        QueryServiceHelper.query("tsirm_rsm", "id,stdrsm.id", new QFilter[]{new QFilter("id", "in", rsmIds)})
                .forEach(row -> stdRsmIds.put(row.getLong("id"), row.getLong("stdrsm.id")));
        Map<Long, String> stdRsmStatus = new HashMap<>(rsmIds.size());
        // A standard resume shared by several application resumes is queried once, because
        // values() repeats it only inside the IN list.
        QueryServiceHelper.query("tsirm_stdrsm", "id,datastatus", new QFilter[]{new QFilter("id", "in", stdRsmIds.values())})
                .forEach(row -> stdRsmStatus.put(row.getLong("id"), row.getString("datastatus")));
        Map<Long, String> statusMap = new HashMap<>(rsmIds.size());
        // Each application resume found in the first query gets the status of its standard resume,
        // or null if that row was not returned; ids with no tsirm_rsm row are left out entirely,
        // so [1, 2] with only 1 existing yields {1: status}.
        stdRsmIds.forEach((rsmId, stdRsmId) -> statusMap.put(rsmId, stdRsmStatus.get(stdRsmId)));
        return statusMap;
    }

    public static String getStdRsmChangeTip() {
        return ResManager.loadKDString("所选简历的候选人已被删除，请刷新列表后重新选择。", "UnAllocateRsmHelper_0", "tsc-tsirm-business");
    }
}
