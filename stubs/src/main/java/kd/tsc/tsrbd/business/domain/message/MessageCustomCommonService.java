// Stand-in for the recruitment base data's hook where customer extensions add their own params to a message before it is sent.
package kd.tsc.tsrbd.business.domain.message;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class MessageCustomCommonService {

    /**
     * Tells the template form where the send comes from (custom param fromType: "0" a new interview, "1" a
     * changed one, "2" a message push). No extension is installed here, so the receivers keep their params.
     */
    public static void toExtCustomParamOnSendMessage(List<Map<String, Object>> receivers, IFormView msgTplView, String fromType) {
        msgTplView.getFormShowParameter().setCustomParam("fromType", fromType);
    }
}
