// Stand-in for the host's combo field: the items it offers go to the browser.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> comboItems) {
        log("setComboItems", comboItems);
    }
}
