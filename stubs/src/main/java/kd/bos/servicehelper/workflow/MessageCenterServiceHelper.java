// Stand-in for the host's message centre: a message sent (notice, mail, ...) is a row of msg_message in the store.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    /** Records the message with the fields set on it, and gives its id. */
    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject("msg_message");
        message.values().forEach(row::set);
        Store.save(row);
        return (Long) row.getPkValue();
    }
}
