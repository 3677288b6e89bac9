// Stand-in for the host's form view: what a plugin can ask of or send to the form in the browser.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    IFormView getParentView();

    IFormView getView(String pageId);

    void sendFormAction(IFormView view);
}
