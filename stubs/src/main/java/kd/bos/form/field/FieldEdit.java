// Stand-in for the host's field control: a control bound to a field of the form's data.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public IDataEntityProperty getProperty() {
        return this::getKey;
    }

    public void setMustInput(boolean mustInput) {
        log("setMustInput", mustInput);
    }

    /** Shows or hides the field; the stand-in has no sub-controls, so ctlKey names nothing. */
    public void setVisible(String ctlKey, boolean visible) {
        getView().setVisible(visible, getKey());
    }
}
