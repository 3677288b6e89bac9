// Stand-in for the host's list view: a form over the rows of a bill form.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    /** The row last clicked, double-clicked or linked. */
    ListSelectedRow getCurrentSelectedRowInfo();

    Object getFocusRowPkId();
}
