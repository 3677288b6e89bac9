// Stand-in for the recruitment base data's labels: the label portrait page of a resume, shown over a view.
package kd.tsc.tsrbd.business.domain.label.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class LabelDataHelper {

    /** Shows the portrait (tsrbd_labelportrait) of the resume, an object of the label object type. */
    public static void showAppRsmPortraitPage(IFormView view, long rsmId, long objType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_labelportrait");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("objId", rsmId);
        showParameter.setCustomParam("objType", objType);
        view.showForm(showParameter);
    }
}
