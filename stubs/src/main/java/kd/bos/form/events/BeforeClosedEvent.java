// Stand-in for the host's before-close event: a plugin may cancel the close.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The stand-in asks nothing about changed data on close, so there is nothing to skip. */
    public void setCheckDataChange(boolean checkDataChange) {
    }

    /** As setCheckDataChange: no check of empty required fields runs on close. */
    public void setSkipNoField(boolean skipNoField) {
    }
}
