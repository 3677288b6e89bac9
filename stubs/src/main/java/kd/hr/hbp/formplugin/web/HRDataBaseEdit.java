// Stand-in for the HR platform's base data edit form plugin base: the host's, with shortcuts to the model's values.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {

    public Object getModelVal(String name) {
        return getModel().getValue(name);
    }

    /** The value as text, "" for none. */
    public String getModelValStr(String name) {
        Object value = getModelVal(name);
        return value == null ? "" : value.toString();
    }
}
