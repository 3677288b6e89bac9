package kd.tsc.tsirm.common.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * Shows the parts of the interview arrangement page in its containers.
 */
public class CommonShowForm2IntvUtil {

    /** Shows the form in the container; its page id. */
    public static String showForm(String formId, String targetKey, IFormView view) {
        return showForm(formId, targetKey, ShowType.InContainer, view, null);
    }

    /** Shows the form in the container with those custom params; its page id. */
    public static String showForm(String formId, String targetKey, IFormView view, Map<String, Object> params) {
        return showForm(formId, targetKey, ShowType.InContainer, view, params);
    }

    /** Shows the form the way given, in the container, with those custom params; its page id. */
    public static String showForm(String formId, String targetKey, ShowType showType, IFormView view, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        view.showForm(parameter);
        return parameter.getPageId();
    }
}
