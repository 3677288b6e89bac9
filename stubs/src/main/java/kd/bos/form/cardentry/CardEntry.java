// Stand-in for the host's card entry: an entry shown as cards, one per row, each with its own controls.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.base.BaseView;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int row, String... keys) {
        log("setChildVisible", "row " + row + " " + visible + " " + Arrays.toString(keys));
    }

    /** The controls of the entry's fields. */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        ((BaseView) getView()).getMeta().entryFields(getKey()).forEach(field -> controls.add(getView().getControl(field)));
        return controls;
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }
}
