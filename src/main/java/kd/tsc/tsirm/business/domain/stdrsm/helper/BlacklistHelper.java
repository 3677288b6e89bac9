package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 黑名单.
 */
public class BlacklistHelper {

    private BlacklistHelper() {
    }

    /** Shows why the candidate of the standard resume is blacklisted (tsirm_blacklistdetail) over the view. */
    public static void showBlacklistDetail(long stdRsmId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_blacklistdetail");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("stdRsmId", stdRsmId);
        view.showForm(showParameter);
    }
}
