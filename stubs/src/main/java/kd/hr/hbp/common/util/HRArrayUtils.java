// Stand-in for the HR platform's array utilities.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ArrayUtils;

public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }
}
