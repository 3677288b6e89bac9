// Stand-in for the HR platform's object utilities.
package kd.hr.hbp.common.util;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils {

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
