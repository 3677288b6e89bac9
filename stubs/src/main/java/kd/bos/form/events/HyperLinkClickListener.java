// Stand-in for the host's listener on hyperlinks in a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
