// Stand-in for the host's event after rows were picked in a field's F7 selector and set on the field.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {

    public AfterF7SelectEvent(Object source) {
        super(source);
    }
}
