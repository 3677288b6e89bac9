// Stand-in for the host's event before a list filter's F7 selector opens.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeFilterF7SelectEvent extends EventObject {

    private final String fieldName;

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
