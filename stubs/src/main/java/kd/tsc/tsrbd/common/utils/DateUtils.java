// Stand-in for the recruitment base data's date utilities.
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    /** The date in the system time zone; null stays null. */
    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date getDateByLocalDateTime(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
