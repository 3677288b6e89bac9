// Stand-in for the host's event before a toolbar item click: a plugin may cancel the click and its operation.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
