// Stand-in for the host's form plugin interface: what the host calls back on a plugin by reference.
package kd.bos.form.plugin;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {

    void confirmCallBack(MessageBoxClosedEvent e);
}
