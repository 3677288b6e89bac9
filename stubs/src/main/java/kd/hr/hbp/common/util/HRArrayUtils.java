// Stand-in for the HR platform's array utilities.
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
