// Stand-in for the host's entry grid: the selected rows of an entry, and hyperlinks clicked in its cells.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selects rows; the focused row becomes the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        log("selectRows", Arrays.toString(rows));
        select(rows, focusRow);
    }

    /** Rows selected in the browser. */
    public void select(int[] rows, int focusRow) {
        selectRows = rows;
        getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
    }

    /** A hyperlink clicked in a cell: the row becomes current, then the listeners hear of it. */
    public void hyperLink(String fieldName, int row) {
        select(new int[]{row}, row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, row);
        new ArrayList<>(hyperLinkListeners).forEach(listener -> listener.hyperLinkClick(event));
    }
}
