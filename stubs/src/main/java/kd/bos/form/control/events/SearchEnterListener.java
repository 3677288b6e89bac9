// Stand-in for the host's listener on a search box's Enter.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    default void search(SearchEnterEvent event) {
    }
}
