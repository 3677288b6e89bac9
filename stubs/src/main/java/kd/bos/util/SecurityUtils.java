// Stand-in for the host's security helper: HTML encoding through guava.
package kd.bos.util;

import com.google.common.html.HtmlEscapers;

public class SecurityUtils {

    public static String htmlEncode(String text) {
        return text == null ? null : HtmlEscapers.htmlEscaper().escape(text);
    }
}
