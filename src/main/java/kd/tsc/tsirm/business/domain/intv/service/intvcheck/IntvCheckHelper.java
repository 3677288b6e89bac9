package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Checks made before an interview or its tasks are cancelled.
 */
public class IntvCheckHelper {

    private static final String APPFILETASK = "tsirm_appfiletask";

    /** Cancellable when at least one of the tasks is still arranged; the list holds those tasks, ended ones skipped. */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> appFileTaskIds) {
        DynamicObject[] tasks = BusinessDataServiceHelper.load(APPFILETASK, "",
            new QFilter[]{new QFilter("id", "in", appFileTaskIds)});
        List<DynamicObject> arranged = java.util.Arrays.stream(tasks)
            .filter(task -> InterviewStatusEnum.ARRANGED.getCode().equals(task.getString("taskstatus")))
            .collect(Collectors.toList());
        return new CancelIntvResultEntity(!arranged.isEmpty(), arranged);
    }

    public static CancelIntvResultEntity checkAppFileIntv(Long appFileTaskId) {
        return checkAppFileIntv(Collections.singletonList(appFileTaskId));
    }

    /** The interview has not started: none of its tasks' times has passed. */
    public static IntvCheckResultEntity checkIntvStartTime(Long argIntvId) {
        Date now = new Date();
        return new IntvCheckResultEntity(!QueryServiceHelper.exists(APPFILETASK,
            new QFilter[]{new QFilter("argintv", "=", argIntvId), new QFilter("intvtime", "<=", now)}));
    }

    /** The interview is still arranged. */
    public static IntvCheckResultEntity checkIntvState(Long argIntvId) {
        DynamicObject argIntv = BusinessDataServiceHelper.loadSingle(argIntvId, "tsirm_argintv");
        return new IntvCheckResultEntity(argIntv != null
            && InterviewStatusEnum.ARRANGED.getCode().equals(argIntv.getString("interviewstatus")));
    }

    /** Some task of the interview is still arranged. */
    public static IntvCheckResultEntity checkAppFileTaskStatus(Long argIntvId) {
        return new IntvCheckResultEntity(QueryServiceHelper.exists(APPFILETASK, new QFilter[]{new QFilter("argintv", "=", argIntvId),
            new QFilter("taskstatus", "=", InterviewStatusEnum.ARRANGED.getCode())}));
    }

    /** No evaluation of the interview has been given yet. */
    public static IntvCheckResultEntity checkIntvevlState(Long argIntvId) {
        return new IntvCheckResultEntity(!QueryServiceHelper.exists("tsirm_intvevl", new QFilter[]{new QFilter("argintv", "=", argIntvId),
            new QFilter("interviewstatus", "=", EvalStatusEnum.EVALUATED.getCode())}));
    }
}
