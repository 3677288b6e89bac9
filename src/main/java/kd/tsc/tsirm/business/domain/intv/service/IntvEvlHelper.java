/*
 * Loads interview evaluations and tells whether one can still be changed, checking its own status
 * first and its interview task's status second.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Interview evaluations (tsirm_intvevl): one interviewer's evaluation of one interview task.
 */
public class IntvEvlHelper {

    private static final String ENTITY = "tsirm_intvevl";

    private static final IntvEvlHelper INSTANCE = new IntvEvlHelper();

    public static IntvEvlHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject findById(long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /** Why the evaluation can no longer be changed, or null while it can. */
    public String checkIntvEvlStatus(DynamicObject intvEvl) {
        // No evaluation gives null, the same answer as an evaluation that may be changed.
        if (intvEvl == null) {
            return null;
        }
        // The evaluated check runs first, so an evaluated evaluation of a cancelled task reports
        // that it was evaluated.
        if (EvalStatusEnum.EVALUATED.getCode().equals(intvEvl.getString("interviewstatus"))) {
            return ResManager.loadKDString("面试任务已评价。", "IntvEvlBaseEdit_0", "tsc-tsirm-formplugin");
        }
        DynamicObject task = BusinessDataServiceHelper.loadSingle(intvEvl.getLong("appfiletask"), "tsirm_appfiletask");
        // Only a cancelled task blocks; a missing task or any other task status lets the change
        // through.
        if (task != null && InterviewStatusEnum.CANCELLED.getCode().equals(task.getString("taskstatus"))) {
            return ResManager.loadKDString("面试已取消，不能评价。", "IntvEvlHelper_0", "tsc-tsirm-business");
        }
        return null;
    }

    public DynamicObject[] getIntvEvls(QFilter filter) {
        return BusinessDataServiceHelper.load(ENTITY, "", filter.toArray());
    }
}
