package kd.tsc.tsirm.business.domain.appfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Application files held by workflows: tsirm_appfileflowlock rows (appfile, status as AppFileFlowLockStatusEnum).
 */
public class AppFileFlowLockHelper {

    /** The lock state of each of the files that a workflow holds, by file id. */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles) {
        List<Long> ids = appFiles.stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
        Map<Long, String> locks = new HashMap<>();
        QueryServiceHelper.query("tsirm_appfileflowlock", "appfile, status", new QFilter("appfile", "in", ids).toArray())
                .forEach(lock -> locks.put(lock.getLong("appfile"), lock.getString("status")));
        return locks;
    }
}
