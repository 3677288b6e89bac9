package kd.tsc.tsirm.common.util;

import kd.bos.url.UrlService;

/**
 * 面试邮件: the links that mails and notices carry into the app.
 */
public class IntvMailUtils {

    private IntvMailUtils() {
    }

    /** The link that opens one record of a form. */
    public static String getFormDetailUrl(String formId, String pkId) {
        return UrlService.getDomainContextUrl() + "/?formId=" + formId + "&pkId=" + pkId;
    }

    /** The link that opens a form's list. */
    public static String getListUrl(String formId) {
        return UrlService.getDomainContextUrl() + "/?formId=" + formId + "&type=list";
    }
}
