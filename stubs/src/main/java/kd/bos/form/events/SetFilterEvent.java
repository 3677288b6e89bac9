// Stand-in for the host's set-filter event: the filter panel's filters and what a plugin adds, sets or clears before rows are read.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private final String fieldName;
    private final List<QFilter> qFilters;
    private List<QFilter> customQFilters = new ArrayList<>();
    private List<QFilter> dataPermQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;
    private String orderBy;

    /** fieldName is the filter column whose choices are read, or null for the list's rows. */
    public SetFilterEvent(Object source, String fieldName, List<QFilter> qFilters) {
        super(source);
        this.fieldName = fieldName;
        this.qFilters = qFilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = new ArrayList<>(customQFilters);
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Every filter the rows must pass. */
    public List<QFilter> allFilters() {
        List<QFilter> all = new ArrayList<>(qFilters);
        all.addAll(customQFilters);
        all.addAll(dataPermQFilters);
        if (mainOrgQFilter != null) {
            all.add(mainOrgQFilter);
        }
        return all;
    }
}
