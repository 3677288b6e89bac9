// Stand-in for the host's string helper: commons-lang3's StringUtils under the host's name.
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
