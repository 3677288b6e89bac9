// Stand-in for the host's list grid control: the rows the user selected (kept in the page cache), the current row, and the grid's refresh.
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
    /** The selection as last kept in the page cache, to tell a plugin's put from the list's own. */
    private String cachedRows;
    private final List<Consumer<EventObject>> listFieldsControlListeners = new ArrayList<>();
    private final List<Map<String, Object>> listFieldsControlColumns = new ArrayList<>();
    private ListSelectedRow currentRow;

    /**
     * The selected rows. The list keeps them in the page cache under "KEY_lsrc", as the whole collection's JSON; a plugin
     * may put them there itself, whole or as a count of parts "KEY_lsrc_1".."KEY_lsrc_n", and they are taken from there.
     */
    public ListSelectedRowCollection getSelectedRows() {
        String cached = getView().getPageCache().get(getKey() + "_lsrc");
        ListSelectedRowCollection put = cached == null || cached.equals(cachedRows) ? null : fromCache(cached);
        if (put != null) {
            selectedRows.clear();
            selectedRows.addAll(put);
            cachedRows = cached;
        }
        return selectedRows;
    }

    /** The rows a cache value holds, or null while one of its parts is not there. */
    private ListSelectedRowCollection fromCache(String cached) {
        if (cached.startsWith("[")) {
            return ListSelectedRowCollection.deSerialize(cached);
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int part = 1; part <= Integer.parseInt(cached); part++) {
            String rowsOfPart = getView().getPageCache().get(getKey() + "_lsrc_" + part);
            if (rowsOfPart == null) {
                return null;
            }
            rows.addAll(ListSelectedRowCollection.deSerialize(rowsOfPart));
        }
        return rows;
    }

    /** The user's selection, kept in the page cache. */
    public void setSelectedRows(List<ListSelectedRow> rows) {
        selectedRows.clear();
        selectedRows.addAll(rows);
        cachedRows = selectedRows.serialize();
        getView().getPageCache().put(getKey() + "_lsrc", cachedRows);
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
        setSelectedRows(Arrays.stream(rowKeys).mapToObj(all::get).toList());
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

    /** The grid reads its rows again, and the list binds them (beforeBindData, the rows, afterBindData). */
    public void refresh() {
        ((ListView) getView()).bindData();
    }
}
