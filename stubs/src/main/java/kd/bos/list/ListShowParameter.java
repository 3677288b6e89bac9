// Stand-in for the host's list show parameter: a list form over a bill form, with its filters and preselected rows.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private Object[] selectedRows = new Object[0];
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /** How many rows may be picked is the browser's concern: the runner's select step picks what the script says. */
    public void setMultiSelect(boolean multiSelect) {
    }

    /** The rows selected when the list opens. */
    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** The stand-in checks no permission for opening a list, so there is nothing to grant. */
    public void setHasRight(Boolean hasRight) {
    }

    @Override
    public String describe() {
        return billFormId == null ? super.describe() : super.describe().replaceFirst(" ", " billFormId=" + billFormId + " ");
    }
}
