// Stand-in for the recruitment services' page utilities.
package kd.tsc.tsrbs.common.utils;

import kd.bos.form.IFormView;

public class PageUtils {

    /** The view's parent, null for no view. */
    public static IFormView getParentView(IFormView view) {
        return view == null ? null : view.getParentView();
    }
}
