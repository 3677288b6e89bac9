// Stand-in for the host's list and tree list view: rows with their filters, columns and selection, and the tree beside them.
package kd.bos.mvc.list;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Store;

public class ListView extends BaseView implements ITreeListView {

    private final TreeListModel treeModel = new TreeListModel();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final List<IListColumn> columns = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection("row");
    private final List<Map<String, Object>> cells = new ArrayList<>();

    public ListView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }

    private boolean isTree() {
        return "treelist".equals(meta.type);
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }

    private void fireTree(Consumer<AbstractTreeListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractTreeListPlugin) {
                event.accept((AbstractTreeListPlugin) plugin);
            }
        });
    }

    @Override
    public String getBillFormId() {
        String billFormId = listParameter().getBillFormId();
        return billFormId == null ? meta.entity : billFormId;
    }

    /** The entity of the listed bill form: its metadata's, or the bill form id where none is described. */
    private String listedEntity() {
        FormMeta bill = FormMeta.find(getBillFormId());
        return bill == null || bill.isList() ? getBillFormId() : bill.entity;
    }

    /** The show parameter as a list's; a list opened with a plain one reads as a list shown with nothing set. */
    private ListShowParameter listParameter() {
        return parameter instanceof ListShowParameter ? (ListShowParameter) parameter : new ListShowParameter();
    }

    /** After the list's header data: the tree (initializeTree, then its root's nodes), the filter panel and the columns. */
    @Override
    protected void openData(EventObject event) {
        super.openData(event);
        if (isTree()) {
            fireTree(plugin -> plugin.initializeTree(event));
            if (treeModel.getRoot() != null) {
                refreshNode(treeModel.getRoot().getId());
            }
        }
        meta.filters.get("common").forEach(name -> commonFilterColumns.add(new CommonFilterColumn(name)));
        meta.filters.get("fast").forEach(name -> fastFilterColumns.add(new FilterColumn(name)));
        meta.filters.get("scheme").forEach(name -> schemeFilterColumns.add(new SchemeFilterColumn(name)));
        filterColumns().forEach(column -> column.getComboItems().addAll(comboItems(column.getFieldName())));
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(this, commonFilterColumns, fastFilterColumns, schemeFilterColumns);
        fireList(plugin -> plugin.filterContainerInit(filterInit));
        meta.columns.forEach(name -> columns.add(new AbstractColumnDesc(name)));
        BeforeCreateListColumnsArgs createColumns = new BeforeCreateListColumnsArgs(this, columns);
        fireList(plugin -> plugin.beforeCreateListColumns(createColumns));
    }

    private List<FilterColumn> filterColumns() {
        List<FilterColumn> all = new ArrayList<>(commonFilterColumns);
        all.addAll(fastFilterColumns);
        all.addAll(schemeFilterColumns);
        return all;
    }

    /** A combo field's items, from its metadata: {"items": {"A": "caption", ...}}. */
    private List<ComboItem> comboItems(String fieldName) {
        List<ComboItem> items = new ArrayList<>();
        FormMeta bill = FormMeta.find(getBillFormId());
        FormMeta owner = meta.fields.containsKey(fieldName) || bill == null ? meta : bill;
        if (owner.fields.containsKey(fieldName)) {
            owner.fields.get(fieldName).path("items").fields()
                .forEachRemaining(item -> items.add(new ComboItem(item.getValue().asText(), item.getKey())));
        }
        return items;
    }

    /** The rows are read when the list binds, before afterBindData; the show parameter's rows are selected while none is. */
    @Override
    protected void bindRows() {
        loadRows();
        Object[] preselected = listParameter().getSelectedRows();
        if (getSelectedRows().isEmpty() && preselected.length > 0) {
            billList().setSelectedRows(Arrays.stream(preselected).map(this::row).toList());
        }
    }

    /**
     * Reads the rows: the show parameter's filters, the tree node's (buildTreeListFilter), setFilter's and the
     * filter panel's narrow them; a plugin's data provider may supply them; then beforePackageData and packageData
     * for each cell of the columns.
     */
    public void loadRows() {
        List<QFilter> filters = new ArrayList<>(listParameter().getListFilterParameter().allFilters());
        Object nodeId = treeModel.getCurrentNodeId();
        if (isTree() && nodeId != null) {
            BuildTreeListFilterEvent treeFilter = new BuildTreeListFilterEvent(this, nodeId);
            fireTree(plugin -> plugin.buildTreeListFilter(treeFilter));
            filters.addAll(treeFilter.getQFilters());
        }
        SetFilterEvent setFilter = new SetFilterEvent(this, null, panelFilters());
        fireList(plugin -> plugin.setFilter(setFilter));
        filters.addAll(setFilter.allFilters());
        BeforeCreateListDataProviderArgs createProvider = new BeforeCreateListDataProviderArgs(this);
        fireList(plugin -> plugin.beforeCreateListDataProvider(createProvider));
        ListDataProvider provider = createProvider.getListDataProvider() == null ? new ListDataProvider() : createProvider.getListDataProvider();
        provider.setQuery(listedEntity(), filters,
            setFilter.getOrderBy() == null ? listParameter().getListFilterParameter().getOrderBy() : setFilter.getOrderBy());
        billList().fireListFieldsControl();
        rows = provider.getData(0, Integer.MAX_VALUE);
        BeforePackageDataEvent beforePackage = new BeforePackageDataEvent(billList(), rows);
        fireList(plugin -> plugin.beforePackageData(beforePackage));
        cells.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (IListColumn column : columns) {
                String key = column.getListFieldKey();
                // A dotted column through an entry (e.g. talentpool.fbasedataid.name) shows each row's value.
                Object value = row.get(key) == null && key.contains(".") ? QFilter.values(row, key) : row.get(key);
                PackageDataEvent cell = new PackageDataEvent(column, row, value);
                fireList(plugin -> plugin.packageData(cell));
                rowCells.put(column.getListFieldKey(), cell.getFormatValue());
            }
            cells.add(rowCells);
        }
    }

    /** The filter panel's values: one value filters with =, several with in; a date column's value names a period. */
    private List<QFilter> panelFilters() {
        List<QFilter> filters = new ArrayList<>();
        for (FilterColumn column : filterColumns()) {
            List<Object> values = column.getDefaultValues();
            String property = filterProperty(column.getFieldName());
            if ("date".equals(meta.fieldType(column.getFieldName()))) {
                values.stream().map(code -> period(property, String.valueOf(code))).filter(Objects::nonNull).forEach(filters::add);
            } else if (!values.isEmpty()) {
                filters.add(values.size() == 1 ? new QFilter(property, "=", values.get(0)) : new QFilter(property, "in", values));
            }
        }
        return filters;
    }

    /** A date within the host's period of that code: 13 today, 10 this week, 63 this month, 24 the past three months, 68 the past year. */
    private static QFilter period(String property, String code) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate[] range = switch (code) {
            case "13" -> new LocalDate[]{today, today.plusDays(1)};
            case "10" -> new LocalDate[]{monday, monday.plusWeeks(1)};
            case "63" -> new LocalDate[]{today.withDayOfMonth(1), today.withDayOfMonth(1).plusMonths(1)};
            case "24" -> new LocalDate[]{today.minusMonths(3), today.plusDays(1)};
            case "68" -> new LocalDate[]{today.minusYears(1), today.plusDays(1)};
            default -> null;
        };
        return range == null ? null : new QFilter(property, ">=", startOf(range[0])).and(new QFilter(property, "<", startOf(range[1])));
    }

    private static Date startOf(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A column over a base data field's property ("org.name") filters on the field's id: the panel's values are ids. */
    private String filterProperty(String fieldName) {
        int dot = fieldName.indexOf('.');
        return dot > 0 && meta.fieldType(fieldName) == null && "basedata".equals(meta.fieldType(fieldName.substring(0, dot)))
            ? fieldName.substring(0, dot) + ".id" : fieldName;
    }

    /** The rows as the browser shows them: each row's id and its columns' packaged values (the whole row where no columns are described). */
    public List<String> rowLines() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            lines.add(rows.get(i).getPkValue() + ": " + (columns.isEmpty() ? Store.print(rows.get(i)) : Store.print(cells.get(i))));
        }
        return lines;
    }

    /** The filter panel's search: values set on its columns (a column made for a field it lacks), then the rows again. */
    public void filter(Map<String, List<Object>> values) {
        values.forEach((fieldName, fieldValues) -> {
            FilterColumn column = filterColumns().stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
            if (column == null) {
                column = new CommonFilterColumn(fieldName);
                commonFilterColumns.add(column);
            }
            column.setDefaultValues(fieldValues);
        });
        FilterContainerSearchClickArgs search = new FilterContainerSearchClickArgs(this);
        fireList(plugin -> plugin.filterContainerSearchClick(search));
        fireList(plugin -> plugin.filterContainerAfterSearchClick(search));
        if (isTree() && treeModel.isGobackToRoot() && treeModel.getRoot() != null) {
            treeModel.setCurrentNodeId(treeModel.getRoot().getId());
        }
        loadRows();
    }

    /** The F7 of a filter panel column: filterContainerBeforeF7Select and filterColumnSetFilter; returns the filters they gave. */
    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent beforeF7 = new BeforeFilterF7SelectEvent(this, fieldName);
        fireList(plugin -> plugin.filterContainerBeforeF7Select(beforeF7));
        fire(plugin -> {
            if (plugin instanceof BeforeFilterF7SelectListener) {
                ((BeforeFilterF7SelectListener) plugin).beforeF7Select(beforeF7);
            }
        });
        SetFilterEvent columnFilter = new SetFilterEvent(this, fieldName, new ArrayList<>());
        fireList(plugin -> plugin.filterColumnSetFilter(columnFilter));
        List<QFilter> filters = new ArrayList<>(beforeF7.getCustomQFilters());
        filters.addAll(columnFilter.allFilters());
        return filters;
    }

    @Override
    protected String controlType(String key) {
        String type = super.controlType(key);
        if (type != null) {
            return type;
        }
        return "billlistap".equals(key) ? "BillList" : "btnok".equals(key) || "btncancel".equals(key) ? "Button"
            : "treeview".equals(key) && isTree() ? "TreeView" : null;
    }

    public BillList billList() {
        return getControl("billlistap");
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return billList().getSelectedRows();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return billList().getCurrentSelectedRowInfo();
    }

    @Override
    public Object getFocusRowPkId() {
        return billList().getFocusRowPkId();
    }

    /** The rows of the page, each with its index. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            all.add(new ListSelectedRow(rows.get(i).getPkValue(), i));
        }
        return all;
    }

    /** The row with that id: its id as the row holds it and its index, or the id given and -1 when it is not on the page. */
    public ListSelectedRow row(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pk))) {
                return new ListSelectedRow(rows.get(i).getPkValue(), i);
            }
        }
        return new ListSelectedRow(pk, -1);
    }

    /** Rows selected in the browser; the last is the current row, and listRowClick fires for it. */
    public void select(Object... pks) {
        billList().setSelectedRows(Arrays.stream(pks).map(this::row).toList());
        log("select " + getSelectedRows());
        if (!getSelectedRows().isEmpty()) {
            ListSelectedRow current = getSelectedRows().get(getSelectedRows().size() - 1);
            billList().setCurrentSelectedRowInfo(current);
            ListRowClickEvent click = new ListRowClickEvent(billList(), current);
            fireList(plugin -> plugin.listRowClick(click));
        }
    }

    public void clearSelection() {
        billList().setSelectedRows(List.of());
        log("clearSelection");
    }

    /** A row double-clicked: listRowDoubleClick; unless cancelled the host opens the row's bill. */
    public void doubleClick(Object pk) {
        ListSelectedRow row = row(pk);
        billList().setCurrentSelectedRowInfo(row);
        ListRowClickEvent click = new ListRowClickEvent(billList(), row);
        fireList(plugin -> plugin.listRowDoubleClick(click));
        if (!click.isCancel()) {
            openBill(row);
        }
    }

    /** A hyperlink clicked in a row's cell: billListHyperLinkClick; unless cancelled the host opens the row's bill. */
    public void hyperLink(String fieldName, Object pk) {
        ListSelectedRow row = row(pk);
        billList().setCurrentSelectedRowInfo(row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(billList(), fieldName, row));
        fireList(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openBill(row);
        }
    }

    private void openBill(ListSelectedRow row) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setPkId(row.getPrimaryKeyValue());
        bill.setStatus(OperationStatus.EDIT);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showForm(bill);
    }

    /** In a selector, OK returns the selected rows to the parent and closes; cancel closes. */
    @Override
    protected void afterClick(String key) {
        if ("btnok".equals(key)) {
            returnDataToParent(getSelectedRows());
            close();
        } else if ("btncancel".equals(key)) {
            close();
        } else {
            super.afterClick(key);
        }
    }

    /** Delete removes the selected rows; delete and refresh then read the tree node and the rows again. */
    @Override
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        if ("delete".equals(operate.getType())) {
            String entity = listedEntity();
            getSelectedRows().stream().filter(row -> Store.delete(entity, row.getPrimaryKeyValue()))
                .forEach(row -> result.getSuccessPkIds().add(row.getPrimaryKeyValue()));
        }
        if ("delete".equals(operate.getType()) || "refresh".equals(operate.getType())) {
            refreshData();
        }
        String entity = listedEntity();
        OperationServiceHelper.endOperation(OperationServiceHelper.opPlugins(meta, operate.getOperateKey(), operate.getOption()), operate.getOperateKey(), getSelectedRows().stream()
            .map(row -> BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), entity)).filter(Objects::nonNull)
            .toArray(DynamicObject[]::new), result);
        return result;
    }

    @Override
    protected void refreshData() {
        if (isTree() && treeModel.getCurrentNodeId() != null) {
            refreshNode(treeModel.getCurrentNodeId());
        }
        bindData();
    }

    /** The node becomes current: its children are loaded and the rows read and bound for it (afterBindData runs). */
    public void node(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        refreshData();
    }

    /** refreshNode: the children a plugin sets replace the node's. */
    private void refreshNode(Object nodeId) {
        RefreshNodeEvent refresh = new RefreshNodeEvent(this, nodeId);
        fireTree(plugin -> plugin.refreshNode(refresh));
        TreeNode node = treeModel.getRoot() == null ? null : treeModel.getRoot().getTreeNode(String.valueOf(nodeId), Integer.MAX_VALUE);
        if (refresh.getChildNodes() != null && node != null) {
            node.setChildren(new ArrayList<>(refresh.getChildNodes()));
            List<String> ids = new ArrayList<>();
            refresh.getChildNodes().forEach(child -> ids.add(child.getId()));
            log("refreshNode " + nodeId + ": " + ids);
        }
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    /** The current node and the list are read and bound again (beforeBindData, the rows, afterBindData). */
    @Override
    public void refresh() {
        refreshData();
    }

    @Override
    public void refreshTreeNode(String nodeId) {
        refreshNode(nodeId);
        bindData();
    }
}
