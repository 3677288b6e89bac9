package kd.tsc.tsirm.formplugin.web.stdrsm.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;

/**
 * 版本对比: the pages the version compare form embeds.
 */
public class VersionCompareHelper {

    private VersionCompareHelper() {
    }

    /** The show parameter of formId in the panel flexKey of the container; the caller sets its params and shows it. */
    public static FormShowParameter setFlexFormShow(Container container, String flexKey, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(flexKey);
        return parameter;
    }
}
