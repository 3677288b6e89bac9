// Stand-in for the host's combo field: the items it offers go to the browser.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = new ArrayList<>(comboItems);
        log("setComboItems", comboItems);
    }

    /** The items the combo offers now, as last set. */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
