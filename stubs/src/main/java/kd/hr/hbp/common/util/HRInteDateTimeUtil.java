// Stand-in for the HR platform's date-time display utility.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {

    /** A date as the field shows it: every date-time field here shows "yyyy-MM-dd HH:mm:ss"; null stays null. */
    public static String formatDate(String entity, String field, Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
