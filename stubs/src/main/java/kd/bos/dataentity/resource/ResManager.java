// Stand-in for the host's resource manager: the given text, filled with its arguments ({0} as MessageFormat fills it, %s as String.format).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.matches("(?s).*\\{\\d+.*") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
