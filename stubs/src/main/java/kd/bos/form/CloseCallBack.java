// Stand-in for the host's close callback: the plugin class of the parent to call back, and the action id.
package kd.bos.form;

public class CloseCallBack {

    private final String className;
    private final String actionId;

    /** plugin is the plugin to call back, or its class name. */
    public CloseCallBack(Object plugin, String actionId) {
        this.className = plugin == null ? null : plugin instanceof String ? (String) plugin : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
