package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 标准简历详情的子页面: the pages a resume's detail embeds.
 */
public class ResumeFormHelper {

    /** The page in the lower right of the detail. */
    private static final String RIGHT_DOWN_FORM = "tsirm_stdrsm_rightdown";

    /** The resume as it came in (the original resume), in its own tab. */
    private static final String RESUME_OR_FORM = "tsirm_stdrsm_or";

    private ResumeFormHelper() {
    }

    /**
     * Shows the page formId in the container of the detail view, for the resume the view shows (its id, data
     * status and resume list form id go along), and caches its page id under formId + "pageid".
     */
    public static void loadPage(IFormView view, String formId, String container) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(container);
        FormShowParameter detail = view.getFormShowParameter();
        parameter.setCustomParam("id", detail.getCustomParam("id"));
        parameter.setCustomParam("datastatus", detail.getCustomParam("datastatus"));
        parameter.setCustomParam("formId", detail.getCustomParam("formId"));
        view.showForm(parameter);
        view.getPageCache().put(formId + "pageid", parameter.getPageId());
    }

    public static void loadRightDownPage(IFormView view) {
        loadPage(view, RIGHT_DOWN_FORM, "rightdown");
    }

    /** Shows the resume's original resume in the detail's tab for it. */
    public static void showResumeORForm(IFormView view, long stdRsmId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(RESUME_OR_FORM);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("tabpageapor");
        parameter.setCustomParam("id", stdRsmId);
        view.showForm(parameter);
        view.getPageCache().put(RESUME_OR_FORM + "pageid", parameter.getPageId());
    }
}
