package kd.tsc.tsirm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 表单打开工具类.
 */
public class FormShowUtils {

    /** Opens the personal centre in a new tab with the tab to show ("activetab") and the params given. */
    public static void showPersonalCenter(String activeTab, String pageId, Map<String, Object> params, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_personalcenter");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPageId(pageId);
        Map<String, Object> customParams = params == null ? new HashMap<>(1) : params;
        customParams.put("activetab", activeTab);
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
    }
}
