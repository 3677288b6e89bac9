// Stand-in for the host's control: a keyed element of a form view that click listeners can listen on.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.base.BaseView;

public class Control {

    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** A click from the browser: beforeClick to every listener, then click unless one cancelled. */
    public boolean fireClick() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.beforeClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(new EventObject(this));
        }
        return true;
    }

    /** What the control sends to the browser: one line on its view's log, behind the control's key. */
    protected void log(String what, Object value) {
        ((BaseView) view).log(what + " " + key + ": " + value);
    }
}
