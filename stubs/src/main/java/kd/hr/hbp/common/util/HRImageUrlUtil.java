// Stand-in for the HR platform's image address utility.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    /** A stored image path as a full address under the app's domain; a full address stays as it is. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.matches("(?i)https?://.*")) {
            return path;
        }
        return UrlService.getDomainContextUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
