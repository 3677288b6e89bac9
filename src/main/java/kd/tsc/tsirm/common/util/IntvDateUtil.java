package kd.tsc.tsirm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Interview times. A form enters one as a date-time (intvdatetime) and a length in minutes (groupduration); an
 * arrangement's group row keeps the day (intvdate) and the start and end as seconds from midnight
 * (intvstarttime, intvendtime).
 */
public class IntvDateUtil {

    /** Milliseconds in a minute. */
    public static final int TIME_NUM = 60000;

    /** The form's date-time and length onto the group row's day, start and end. */
    public static void switchDateTime(DynamicObject form, DynamicObject group) {
        Date dateTime = form.getDate("intvdatetime");
        if (dateTime == null) {
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(dateTime);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = (dateTime.getTime() - day.getTimeInMillis()) / 1000L;
        group.set("intvdate", day.getTime());
        group.set("intvstarttime", start);
        group.set("intvendtime", start + form.getLong("groupduration") * 60L);
    }

    /** The group row's day and start back onto the form's date-time. */
    public static void overturnDateTime(DynamicObject group, DynamicObject form) {
        Date day = group.getDate("intvdate");
        if (day != null) {
            form.set("intvdatetime", new Date(day.getTime() + group.getLong("intvstarttime") * 1000L));
        }
    }

    /** An interview's time for a message: "yyyy-MM-dd HH:mm-HH:mm", the end the length in minutes later. */
    public static String msgIntvDate(Date start, String minutes) {
        Date end = new Date(start.getTime() + Long.parseLong(minutes.trim()) * TIME_NUM);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start) + "-" + new SimpleDateFormat("HH:mm").format(end);
    }
}
