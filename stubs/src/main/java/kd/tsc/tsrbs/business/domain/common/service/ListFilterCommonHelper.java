// Stand-in for the recruitment services' list filter helper: fills a filter column's choices from the store.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.stream.Collectors;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListFilterCommonHelper {

    /** The column offers the entity's rows that pass the filters: their name, valued by the given field. */
    public static void generalCommonColumnInit(CommonFilterColumn column, QFilter[] filters, String entity, String valueField) {
        column.setComboItems(QueryServiceHelper.query(entity, "name," + valueField, filters).stream()
            .map(row -> new ComboItem(row.getString("name"), row.getString(valueField))).collect(Collectors.toList()));
    }
}
