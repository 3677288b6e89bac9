// Stand-in for the host's listener on a tab control.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent event);
}
