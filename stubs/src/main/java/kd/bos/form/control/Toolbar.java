// Stand-in for the host's toolbar: its item clicks reach every plugin of the form.
package kd.bos.form.control;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Toolbar extends Control {

    /** Every plugin of the form already hears the items' clicks. */
    public void addItemClickListener(AbstractFormPlugin listener) {
    }
}
