// Stand-in for the host's form view: what a plugin can ask of or send to the form in the browser.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    /** A service of the view: its page cache, or its client proxy. */
    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> buttonNames);

    void showFieldTip(FieldTip fieldTip);

    void showOperationResult(OperationResult result);

    void showForm(FormShowParameter parameter);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Asks the browser to call back clientCallBack under this name after binding. */
    void addClientCallBack(String name, int delay);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();

    void activate();

    /** The stand-in keeps each view's show parameter in memory, so it is always cached. */
    default void cacheFormShowParameter() {
    }

    IFormView getParentView();

    /** The main page: the root of the pages this one was shown from. */
    IFormView getMainView();

    IFormView getView(String pageId);

    void sendFormAction(IFormView view);
}
