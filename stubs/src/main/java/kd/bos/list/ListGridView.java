// Stand-in for the host's list grid inside a list control.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {

    /** The stand-in's lists show no entry detail rows. */
    public void setDetailEntry(boolean detailEntry) {
    }

    /** As setDetailEntry: no detail form. */
    public void setFormDetailId(String formDetailId) {
    }
}
