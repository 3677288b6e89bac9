package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 投递档案疑似重复简历.
 */
public class AppFileSRHelper {

    private AppFileSRHelper() {
    }

    /** Shows the resumes that look like the file's candidate's (tsirm_similarresume) over the view. */
    public static void showSimilarPage(Long appFileId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_similarresume");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("appFileId", appFileId);
        view.showForm(showParameter);
    }
}
