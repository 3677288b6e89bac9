// Stand-in for the host's SQL string helper.
package kd.bos.ksql.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
