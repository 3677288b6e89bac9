// Stand-in for the host's list grid control: the rows the user selected, the current row, and the grid's refresh.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<Consumer<EventObject>> listFieldsControlListeners = new ArrayList<>();
    private final List<Map<String, Object>> listFieldsControlColumns = new ArrayList<>();
    private ListSelectedRow currentRow;

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The row last clicked, double-clicked or linked. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }

    public Object getFocusRowPkId() {
        return currentRow == null ? null : currentRow.getPrimaryKeyValue();
    }

    /** The server selects rows by their index on the page. */
    public void selectRows(int[] rowKeys) {
        ListView list = (ListView) getView();
        ListSelectedRowCollection all = list.getCurrentListAllRowCollection();
        selectedRows.clear();
        Arrays.stream(rowKeys).forEach(rowKey -> selectedRows.add(all.get(rowKey)));
        log("selectRows", selectedRows);
    }

    /** The grids inside the list. */
    public List<Control> getItems() {
        ListGridView grid = new ListGridView();
        grid.setKey("gridview");
        grid.setView(getView());
        return List.of(grid);
    }

    /** Listeners called each time the list reads its rows, to settle which columns show. */
    public void addListFieldsControlListeners(Consumer<EventObject> listener) {
        listFieldsControlListeners.add(listener);
    }

    public void fireListFieldsControl() {
        EventObject event = new EventObject(this);
        new ArrayList<>(listFieldsControlListeners).forEach(listener -> listener.accept(event));
    }

    /** The columns' visibility as listeners set it. */
    public List<Map<String, Object>> getListFieldsControlColumns() {
        return listFieldsControlColumns;
    }

    /** The grid reads its rows again. */
    public void refresh() {
        ((ListView) getView()).loadRows();
    }
}
