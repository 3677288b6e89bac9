// Stand-in for the recruitment base data's page utilities.
package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;

public class PageUtils {

    /** The page id of a form shown for key under a root page: the same arguments give the same page. */
    public static String getPageId(String key, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + key;
    }

    /** Shows the error on the main view and closes the parent page of view (the page view is embedded in). */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView view, IFormView parentView, String message) {
        mainView.showErrorNotification(message);
        view.sendFormAction(mainView);
        parentView.close();
        view.sendFormAction(parentView);
    }
}
