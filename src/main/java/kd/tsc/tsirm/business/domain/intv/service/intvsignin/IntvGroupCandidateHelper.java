package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * The candidates who sign in for today's interviews.
 */
public class IntvGroupCandidateHelper {

    /** The application files with that phone. */
    public List<Long> selectAppfileIdList(String phone) {
        return QueryServiceHelper.query("tsirm_appfilemdl", "id", new QFilter("phone", "=", phone).toArray())
            .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /** The interview tasks of those application files arranged for today. */
    public DynamicObject[] selectCandidate(List<Long> appfileIds) {
        return todayTasks(appfileIds);
    }

    /** The application file of the first of today's interview tasks, or null. */
    public Long selectAppfileID(List<Long> appfileIds) {
        DynamicObject[] tasks = todayTasks(appfileIds);
        return tasks.length == 0 ? null : tasks[0].getLong("application");
    }

    /** Today's arranged interview tasks of the application files, earliest first. */
    static DynamicObject[] todayTasks(List<Long> appfileIds) {
        if (appfileIds == null || appfileIds.isEmpty()) {
            return new DynamicObject[0];
        }
        LocalDate today = LocalDate.now();
        Date dayStart = Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date dayEnd = Date.from(today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        DynamicObject[] tasks = BusinessDataServiceHelper.load("tsirm_appfiletask", "", new QFilter[]{
            new QFilter("application", "in", appfileIds), new QFilter("taskstatus", "=", InterviewStatusEnum.ARRANGED.getCode()),
            new QFilter("intvtime", ">=", dayStart), new QFilter("intvtime", "<", dayEnd)});
        java.util.Arrays.sort(tasks, (a, b) -> a.getDate("intvtime").compareTo(b.getDate("intvtime")));
        return tasks;
    }

    static DynamicObject todayTask(Long appfileId) {
        DynamicObject[] tasks = todayTasks(appfileId == null ? null : Collections.singletonList(appfileId));
        return tasks.length == 0 ? null : tasks[0];
    }
}
