// Stand-in for the host's tab control: the current tab; a tab selected fires tabSelected on its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** The server shows a tab; the browser then reports it selected. */
    public void activeTab(String tabKey) {
        log("activeTab", tabKey);
        select(tabKey);
    }

    /** The user selects a tab. */
    public void select(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        new ArrayList<>(listeners).forEach(listener -> listener.tabSelected(event));
    }
}
