// Stand-in for the host's date helper: today's date as text, and Date to and from LocalDateTime in the system zone.
package kd.bos.portal.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    /** Today as yyyy-MM-dd. */
    public static String getDate() {
        return LocalDate.now().toString();
    }

    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date getDateByLocalDateTime(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
