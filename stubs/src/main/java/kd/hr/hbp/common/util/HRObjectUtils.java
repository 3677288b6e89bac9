// Stand-in for the HR platform's object utilities.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0
            || value instanceof Collection && ((Collection<?>) value).isEmpty()
            || value instanceof Map && ((Map<?, ?>) value).isEmpty()
            || value instanceof Object[] && ((Object[]) value).length == 0;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
