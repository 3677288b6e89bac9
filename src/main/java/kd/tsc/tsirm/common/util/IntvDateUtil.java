package kd.tsc.tsirm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
}
