/*
 * Keeps the current member ids in the page cache and their names in a field, and sets both
 * together each time: once on creation from the opener's param, then after every pick in the
 * employee list. A pick replaces the whole list instead of adding to it.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 已选运营团队成员: the members embedded in the operating team's form. The form keeps their employee ids as JSON in
 * its page cache (addHrEmployee), first those it was opened with, and shows their names; addemployee picks the members
 * anew in the employee picker (tsirm_employeef7).
 */
public class SelectedEmployeeEdit extends HRDynamicFormBasePlugin {

    private static final String KEY_EMPLOYEES = "addHrEmployee";
    private static final String KEY_ADD = "addemployee";
    /**
     * Passed to the picker as maxSelectNumber, so one pick holds at most 20 employees.
     */
    private static final int MAX_MEMBERS = 20;

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(KEY_ADD);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        String employees = (String) this.getView().getFormShowParameter().getCustomParam(KEY_EMPLOYEES);
        // A missing or empty param starts with no members; otherwise the JSON must be an array of
        // numbers.
        showEmployees(HRStringUtils.isEmpty(employees) ? new ArrayList<>()
            : SerializationUtils.fromJsonStringToList(employees, Long.class));
    }

    @Override
    public void click(EventObject evt) {
        // Every click listened for opens the picker; addemployee is the only one registered, so
        // the key is not checked.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("tsirm_employeef7");
        showParameter.setBillFormId("hrpi_employee");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("maxSelectNumber", MAX_MEMBERS);
        showParameter.setCloseCallBack(new CloseCallBack(this, KEY_ADD));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Closing the picker without returned rows leaves the list as it was, and the action id
        // separates this close from others.
        if (KEY_ADD.equals(evt.getActionId()) && evt.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
            showEmployees(rows.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList()));
        }
    }

    private void showEmployees(List<Long> employeeIds) {
        // The ids are cached before the query, so ids the query does not find stay in the cache.
        this.getView().getPageCache().put(KEY_EMPLOYEES, SerializationUtils.toJsonString(employeeIds));
        // When the query returns an id twice, the first name is kept.
        Map<Long, String> names = QueryServiceHelper.query("hrpi_employee", "id,name", new QFilter("id", "in", employeeIds).toArray())
            .stream().collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee.getString("name"), (a, b) -> a));
        // Names follow the order of the ids and are joined by 、; ids with no row are skipped, so
        // for [5, 9] with only 9 found, only 9's name shows.
        this.getModel().setValue("employeenames", employeeIds.stream().filter(names::containsKey).map(names::get)
            .collect(Collectors.joining("、")));
    }
}
