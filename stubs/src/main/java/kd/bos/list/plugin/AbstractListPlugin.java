// Stand-in for the host's list plugin base.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
}
