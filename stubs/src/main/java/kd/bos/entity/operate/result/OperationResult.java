// Stand-in for the host's operation result: success, the ids it touched, its validation errors; JSON both ways.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResult validateResult = new ValidateResult();
    private boolean showMessage = true;
    /**
     * Who ended the operation, "cancel" when the user cancelled its interaction; only JSON read back sets it here. Kept as a
     * field, so the JSON that SerializationUtils writes from the fields keeps its keys in this order.
     */
    private String sponsor;
    private InteractionContext interactionContext;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** The validation errors, as operation messages. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(validateResult.getAllErrorInfo());
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getSponsor() {
        return sponsor;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }
}
