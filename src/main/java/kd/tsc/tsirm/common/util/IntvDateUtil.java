package kd.tsc.tsirm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Interview dates and times.
 */
public class IntvDateUtil {

    /** The date as the pattern writes it. */
    public static String getIntvDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The text read with the pattern, or null when it does not fit. */
    public static Date parseDateTimeStr(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The interview's day plus its start, given in seconds after midnight. */
    public static Date getIntvDateTime(Date intvDate, long startSeconds) {
        return intvDate == null ? null : new Date(intvDate.getTime() + startSeconds * 1000L);
    }

    /** True when the interview (its day plus its start in seconds) has begun; an interview with no day has. */
    public static boolean intvTimeIsBeforeNow(Date intvDate, Long startSeconds) {
        Date start = getIntvDateTime(intvDate, startSeconds == null ? 0L : startSeconds);
        return start == null || start.before(new Date());
    }

    /** Milliseconds in a minute. */
    public static final int TIME_NUM = 60000;

    /** The form's date-time and length onto the group row's day, start and end. */
    public static void switchDateTime(DynamicObject form, DynamicObject group) {
        Date dateTime = form.getDate("intvdatetime");
        if (dateTime == null) {
            return;
        }
        Date day = DateUtils.truncate(dateTime, Calendar.DATE);
        long start = (dateTime.getTime() - day.getTime()) / 1000L;
        group.set("intvdate", day);
        group.set("intvstarttime", start);
        group.set("intvendtime", start + form.getLong("groupduration") * 60L);
    }

    /** The group row's day and start back onto the form's date-time. */
    public static void overturnDateTime(DynamicObject group, DynamicObject form) {
        Date day = group.getDate("intvdate");
        if (day != null) {
            form.set("intvdatetime", getIntvDateTime(day, group.getLong("intvstarttime")));
        }
    }

    /** An interview's time for a message: "yyyy-MM-dd HH:mm-HH:mm", the end the length in minutes later. */
    public static String msgIntvDate(Date start, String minutes) {
        Date end = new Date(start.getTime() + Long.parseLong(minutes.trim()) * TIME_NUM);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start) + "-" + new SimpleDateFormat("HH:mm").format(end);
    }
}
