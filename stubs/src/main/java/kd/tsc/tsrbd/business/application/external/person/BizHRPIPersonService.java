// Stand-in for the recruitment base data's gateway to the HR person service: a user's employee, from hrpi_employee.
package kd.tsc.tsrbd.business.application.external.person;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizHRPIPersonService {

    /** {success: "true", data: {employee, person}} for the hrpi_employee whose user is the user; success "false" when none is. */
    public static Map<String, Object> getPersonModelIdByUserId(long userId) {
        DynamicObject employee = QueryServiceHelper.queryOne("hrpi_employee", "id, person", new QFilter("user", "=", userId).toArray());
        Map<String, Object> result = new HashMap<>();
        result.put("success", employee == null ? "false" : "true");
        if (employee != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("employee", employee.getLong("id"));
            data.put("person", employee.get("person"));
            result.put("data", data);
        }
        return result;
    }
}
