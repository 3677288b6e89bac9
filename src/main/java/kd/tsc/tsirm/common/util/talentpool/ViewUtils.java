package kd.tsc.tsirm.common.util.talentpool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import org.apache.commons.lang3.StringUtils;

/**
 * 页面工具
 */
public class ViewUtils {

    /** The box form openOptionBox shows: a title, its detail lines and the buttons of the options. */
    public static final String OPTION_BOX_FORM = "tsirm_optionbox";

    private static final String DATA_CHANGED_FIELDS = "datachangedfields";

    private ViewUtils() {
    }

    /** Opens a modal box with a title and detail lines; it closes returning true on OK, nothing on Cancel. */
    public static void openOptionBox(IFormView view, CloseCallBack closeCallBack, String title, List<String> details,
                                     MessageBoxOptions options) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(OPTION_BOX_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("details", new ArrayList<>(details));
        parameter.setCustomParam("options", options.name());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** Sets the caption of a panel. */
    public static void modifyFlexCaption(IFormView view, String key, String caption) {
        Map<String, Object> metadata = new HashMap<>(1);
        metadata.put("text", caption);
        view.updateControlMetadata(key, metadata);
    }

    /** Adds a field to the ones the user changed on the page (page cache "datachangedfields", comma separated). */
    public static void setDataChangedFieldInPageCache(IPageCache pageCache, String field) {
        String fields = pageCache.get(DATA_CHANGED_FIELDS);
        if (fields == null || fields.isEmpty()) {
            pageCache.put(DATA_CHANGED_FIELDS, field);
        } else if (!("," + fields + ",").contains("," + field + ",")) {
            pageCache.put(DATA_CHANGED_FIELDS, fields + "," + field);
        }
    }

    /** Asks whether to leave without saving the changes (Yes leaves); detail, when given, says more. */
    public static void showDataChangedConfirm(IFormView view, String detail, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "ViewUtils_0", "tsc-tsirm-common"),
                StringUtils.isEmpty(detail) ? ResManager.loadKDString("若不保存，将丢失这些更改。", "ViewUtils_1", "tsc-tsirm-common") : detail,
                MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
    }
}
