// Stand-in for the recruitment base data's gateway to the HR employee service.
package kd.tsc.tsrbd.business.application.external.person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizHRPIEmployeeService {

    /** The employees' labour relation status: {employee id: {id, labrelstatusprd_id}} from hrpi_employee; unknown ids are absent. */
    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> status = new HashMap<>();
        QueryServiceHelper.query("hrpi_employee", "id,labrelstatusprd as labrelstatusprd_id",
            new QFilter("id", "in", employeeIds).toArray()).forEach(row -> status.put(row.getLong("id"), row));
        return status;
    }
}
