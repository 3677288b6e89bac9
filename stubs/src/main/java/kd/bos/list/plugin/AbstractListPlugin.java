// Stand-in for the host's list plugin base: the events the host fires on a list, and its rows.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements SearchEnterListener {

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    /** Fired for a filter column's choices, with the column's field name. */
    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
    }

    public Object getFocusRowPkId() {
        return ((ListView) getView()).getFocusRowPkId();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return ((ListView) getView()).getCurrentListAllRowCollection();
    }
}
