// Stand-in for the host's filter panel search event.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {

    public FilterContainerSearchClickArgs(Object source) {
        super(source);
    }
}
