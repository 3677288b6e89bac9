// Stand-in for the host's create-data event, fired before a form's new data is made.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {

    public BizDataEventArgs(Object source) {
        super(source);
    }
}
