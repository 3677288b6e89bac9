// Stand-in for the host's client callback event: the name the form asked to be called back under.
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {

    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
