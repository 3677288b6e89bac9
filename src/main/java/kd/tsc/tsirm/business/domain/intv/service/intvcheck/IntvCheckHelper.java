/*
 * Answers the yes-or-no questions asked before interviews are cancelled, each wrapped in an
 * IntvCheckResultEntity or, for task cancellation, a CancelIntvResultEntity. The status checks
 * query the application-file task entity, the arranged-interview entity or the evaluation entity,
 * by task ids or the arranged interview's id, and compare stored status codes with the arranged or
 * evaluated enum codes. checkIntvObject works on in-memory IntvCheckEntity values only, comparing
 * every pair for a time overlap and then for a shared interviewer or address.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;
import org.apache.commons.lang3.StringUtils;

/**
 * Checks made before an interview or its tasks are cancelled.
 */
public class IntvCheckHelper {

    /**
     * Entity of the per-application interview tasks, read by the task checks here.
     */
    private static final String APPFILETASK = "tsirm_appfiletask";

    /** Cancellable when at least one of the tasks is still arranged; the list holds those tasks, ended ones skipped. */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> appFileTaskIds) {
        // An empty select list loads whole objects; ids that match no task simply yield fewer
        // rows.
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
        // A task timed exactly now already counts as started because the filter uses <=; any task
        // of the interview counts, whatever its status.
        Date now = new Date();
        return new IntvCheckResultEntity(!QueryServiceHelper.exists(APPFILETASK,
            new QFilter[]{new QFilter("argintv", "=", argIntvId), new QFilter("intvtime", "<=", now)}));
    }

    /** The interview is still arranged. */
    public static IntvCheckResultEntity checkIntvState(Long argIntvId) {
        DynamicObject argIntv = BusinessDataServiceHelper.loadSingle(argIntvId, "tsirm_argintv");
        // A missing interview fails the check rather than throwing.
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

    /**
     * The clashes among the interviews: two whose times overlap cannot share an interviewer, nor an address.
     * One failed result per clash; interviews without both times are not compared.
     */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjects) {
        List<IntvCheckResultEntity> results = new ArrayList<>();
        // Each unordered pair is visited once (j starts after i), so n interviews take n·(n-1)/2
        // comparisons and a clash is reported once, its names in list order.
        for (int i = 0; i < checkObjects.size(); i++) {
            for (int j = i + 1; j < checkObjects.size(); j++) {
                IntvCheckEntity one = checkObjects.get(i);
                IntvCheckEntity other = checkObjects.get(j);
                if (!overlap(one, other)) {
                    continue;
                }
                // Only the first of one's interviewers that also appears in other is named; an
                // interviewer clash wins over an address clash, so a pair yields at most one
                // result.
                String shared = one.getIntvers().stream().filter(other.getIntvers()::contains).findFirst().orElse(null);
                if (shared != null) {
                    results.add(new IntvCheckResultEntity(false, ResManager.loadKDString(
                            "“{0}”与“{1}”的面试时间重叠，面试官“{2}”无法同时面试。", "IntvCheckHelper_0", "tsc-tsirm-business",
                            one.getObjName(), other.getObjName(), shared)));
                } else if (StringUtils.isNotEmpty(one.getIntvAddress()) && one.getIntvAddress().equals(other.getIntvAddress())) {
                    // Reached only when no interviewer is shared; addresses must be non-empty and
                    // exactly equal, so null or empty addresses never clash.
                    results.add(new IntvCheckResultEntity(false, ResManager.loadKDString(
                            "“{0}”与“{1}”的面试时间重叠，面试地点相同。", "IntvCheckHelper_1", "tsc-tsirm-business",
                            one.getObjName(), other.getObjName())));
                }
            }
        }
        // Empty when no pair clashes; every entry carries false and a message.
        return results;
    }

    /**
     * Comparison uses strict before: 9:00–10:00 and 10:00–11:00 do not overlap, while 9:00–10:00
     * and 9:30–11:00 do. Any missing time means no overlap.
     */
    private static boolean overlap(IntvCheckEntity one, IntvCheckEntity other) {
        return one.getIntvStartTime() != null && one.getIntvEndTime() != null && other.getIntvStartTime() != null
                && other.getIntvEndTime() != null && one.getIntvStartTime().before(other.getIntvEndTime())
                && other.getIntvStartTime().before(one.getIntvEndTime());
    }

    /** The names of the interviewers of a multi-basedata value of users. */
    public static List<String> getIntvers(DynamicObjectCollection intvers) {
        // Rows whose fbasedataid reference is empty are skipped; a null collection gives an empty
        // list, and repeated names are kept.
        List<String> names = new ArrayList<>();
        if (intvers != null) {
            for (DynamicObject intver : intvers) {
                if (intver.getDynamicObject("fbasedataid") != null) {
                    names.add(intver.getDynamicObject("fbasedataid").getString("name"));
                }
            }
        }
        return names;
    }
}
