// Stand-in for the recruitment services' show parameter builders.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class GenerateFormShowParamUtils {

    /** The host's operation result form (bos_operationresult), modal: params title, errorMsgs and success. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages, boolean success) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsgs", new ArrayList<>(messages));
        parameter.setCustomParam("success", success);
        return parameter;
    }

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String message, boolean success) {
        return generateBosOperationResultFormShowParam(title, List.of(message), success);
    }

    public static FormShowParameter generateFormShowParameter(String formId, boolean showTitle, Map<String, Object> customParams,
        ShowType showType, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowTitle(showTitle);
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /** A modal selection list (F7) of formId over billFormId. */
    public static ListShowParameter listShowParameterF7(String billFormId, String formId, String caption, boolean lookUp,
        boolean showTitle, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.setLookUp(lookUp);
        parameter.setShowTitle(showTitle);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
