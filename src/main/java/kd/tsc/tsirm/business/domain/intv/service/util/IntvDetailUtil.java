package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Changes made to interview tasks from their detail and card pages.
 */
public class IntvDetailUtil {

    /** Sets the task's sign-in status and stores it. */
    public static void updateSignInStatus(DynamicObject appFileTask, String signInStatus) {
        appFileTask.set("signinstatus", signInStatus);
        SaveServiceHelper.save(new DynamicObject[]{appFileTask});
    }

    /**
     * Cancels the tasks: each still arranged becomes cancelled; one that has ended is skipped when skipEnded,
     * else it fails the whole call. An interview none of whose tasks is still arranged is cancelled with them.
     * The reason is kept on each cancelled task. True when a task was cancelled.
     */
    public static Boolean cancelIntv(String reason, List<DynamicObject> appFileTasks, Boolean skipEnded) {
        String arranged = InterviewStatusEnum.ARRANGED.getCode();
        if (!Boolean.TRUE.equals(skipEnded) && appFileTasks.stream().anyMatch(task -> !arranged.equals(task.getString("taskstatus")))) {
            return false;
        }
        boolean cancelled = false;
        for (DynamicObject task : appFileTasks) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(task.getPkValue(), "tsirm_appfiletask");
            if (stored == null || !arranged.equals(stored.getString("taskstatus"))) {
                continue;
            }
            stored.set("taskstatus", InterviewStatusEnum.CANCELLED.getCode());
            stored.set("cancelreason", reason);
            SaveServiceHelper.save(new DynamicObject[]{stored});
            cancelled = true;
            long argIntvId = stored.getLong("argintv");
            if (IntvCheckHelper.checkAppFileTaskStatus(argIntvId).isCheckResult()) {
                continue;
            }
            DynamicObject argIntv = BusinessDataServiceHelper.loadSingle(argIntvId, "tsirm_argintv");
            if (argIntv != null) {
                argIntv.set("interviewstatus", InterviewStatusEnum.CANCELLED.getCode());
                SaveServiceHelper.save(new DynamicObject[]{argIntv});
            }
        }
        return cancelled;
    }
}
