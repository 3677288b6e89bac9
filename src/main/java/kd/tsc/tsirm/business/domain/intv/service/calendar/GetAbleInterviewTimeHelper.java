/*
 * Answers the interview calendar with the times interviewers are already taken. Either entry point
 * reduces its input to a list of user ids and a start date. busyTimes then scans every arrangement
 * that has any of those users in a group, keeping one entry per asked interviewer per group dated
 * on or after the start day. The result echoes the ids and the start day beside the busy list.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * The interviewers' calendar: the times their arranged interviews (the group rows of tsirm_argintv they interview in)
 * take from a day on.
 */
public class GetAbleInterviewTimeHelper {

    private static final String DAY = "yyyy-MM-dd";

    /** The calendar control asks with {intvers: [user ids], startDate: "yyyy-MM-dd"}; the answer is the result as JSON. */
    public static String getAbleInterviewTimeByJsonObjStr(String jsonObjStr) {
        // The request JSON is read into the result type itself, which carries intvers and
        // startDate.
        AbleInterviewTimeResultEntity ask = JSON.parseObject(jsonObjStr, AbleInterviewTimeResultEntity.class);
        Date from;
        try {
            // No startDate means today; text not matching yyyy-MM-dd throws
            // IllegalArgumentException with the parse error as its cause.
            from = ask.getStartDate() == null ? new Date() : new SimpleDateFormat(DAY).parse(ask.getStartDate());
        } catch (ParseException e) {
            throw new IllegalArgumentException("startDate " + ask.getStartDate(), e);
        }
        return JSON.toJSONString(busyTimes(ask.getIntvers(), from));
    }

    /** The calendar of the interviewers (multi-basedata rows of bos_user) from the day of the date on. */
    public static AbleInterviewTimeResultEntity getAbleInterviewTime(DynamicObjectCollection intvers, Date from) {
        List<Long> ids = new ArrayList<>();
        if (intvers != null) {
            // fbasedataid_id is the user id of each multi-basedata row.
            intvers.forEach(row -> ids.add(row.getLong("fbasedataid_id")));
        }
        return busyTimes(ids, from);
    }

    private static AbleInterviewTimeResultEntity busyTimes(List<Long> userIds, Date from) {
        // New formatters are made per call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat day = new SimpleDateFormat(DAY);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        AbleInterviewTimeResultEntity result = new AbleInterviewTimeResultEntity();
        result.setIntvers(userIds);
        // The start date is cut to its day, so groups earlier on that same day still count.
        result.setStartDate(day.format(from));
        // With no interviewers, the result goes back with nothing added to the busy list and no
        // query made.
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        String firstDay = result.getStartDate();
        QFilter taken = new QFilter("tsirm_intvroundentry.tsirm_intvgroupentry.intver.fbasedataid", "in", userIds);
        for (DynamicObject arrangement : BusinessDataServiceHelper.load("tsirm_argintv", "id", taken.toArray())) {
            for (DynamicObject round : arrangement.getDynamicObjectCollection("tsirm_intvroundentry")) {
                for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                    Date date = group.getDate("intvdate");
                    // Fixed-width yyyy-MM-dd strings compare in date order; groups without a date
                    // or before the start day are skipped, and there is no end bound.
                    if (date == null || day.format(date).compareTo(firstDay) < 0) {
                        continue;
                    }
                    for (DynamicObject intver : group.getDynamicObjectCollection("intver")) {
                        // Other interviewers of the same group are left out; two asked
                        // interviewers in one group give two entries.
                        if (userIds.contains(intver.getLong("fbasedataid_id"))) {
                            Map<String, Object> busy = new LinkedHashMap<>();
                            busy.put("intver", intver.getLong("fbasedataid_id"));
                            // Start and end come from the group's date combined by IntvDateUtil
                            // with its intvstarttime or intvendtime value, formatted to the
                            // minute.
                            busy.put("start", minute.format(IntvDateUtil.getIntvDateTime(date, group.getLong("intvstarttime"))));
                            busy.put("end", minute.format(IntvDateUtil.getIntvDateTime(date, group.getLong("intvendtime"))));
                            result.getBusyTimes().add(busy);
                        }
                    }
                }
            }
        }
        return result;
    }
}
