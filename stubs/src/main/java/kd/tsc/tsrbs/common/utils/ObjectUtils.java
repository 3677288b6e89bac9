// Stand-in for the recruitment services' object utilities.
package kd.tsc.tsrbs.common.utils;

public class ObjectUtils {

    /** A number or numeric text as a long; null or empty gives 0. */
    public static long getLongValOfObject(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }
}
