// Stand-in for the host's search box: Enter from the browser fires search on its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> listeners = new ArrayList<>();
    private String searchKey;

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    /** The text in the box. */
    public String getSearchKey() {
        return searchKey;
    }

    /** Enter pressed with this text. */
    public void enter(String text) {
        searchKey = text;
        SearchEnterEvent event = new SearchEnterEvent(this, text);
        new ArrayList<>(listeners).forEach(listener -> listener.search(event));
    }
}
