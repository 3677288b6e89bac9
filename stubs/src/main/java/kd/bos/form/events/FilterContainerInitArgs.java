// Stand-in for the host's filter panel init event: the panel's common, fast and scheme filter columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {

    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> fastFilterColumns;
    private final List<FilterColumn> schemeFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> common, List<FilterColumn> fast, List<FilterColumn> scheme) {
        super(source);
        this.commonFilterColumns = common;
        this.fastFilterColumns = fast;
        this.schemeFilterColumns = scheme;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public void addFilterColumn(FilterColumn column) {
        commonFilterColumns.add(column);
    }

    /** A column of the panel by its field name, or null. */
    public FilterColumn getFilterColumn(String fieldName) {
        List<FilterColumn> all = new ArrayList<>(commonFilterColumns);
        all.addAll(fastFilterColumns);
        all.addAll(schemeFilterColumns);
        return all.stream().filter(column -> column.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
