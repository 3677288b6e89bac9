// Stand-in for the host's list grid control: the rows the user selected.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
