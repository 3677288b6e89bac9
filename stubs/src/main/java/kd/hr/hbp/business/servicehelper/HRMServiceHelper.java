// Stand-in for the HR platform's micro-service gateway: the services the app calls, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRMServiceHelper {

    /** Calls method of the app's service with args; only hrpi's IHRPIPersonService.getUserIdByPersonInfo is here. */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if ("hrpi".equals(app) && "IHRPIPersonService".equals(service) && "getUserIdByPersonInfo".equals(method)) {
            return getUserIdByPersonInfo((Map<?, ?>) args[0]);
        }
        throw new UnsupportedOperationException(app + "." + service + "." + method);
    }

    /**
     * {"employee": [employee ids]} -> {"success": every employee has a platform user,
     * "data": {employee id: {"user": user id}}} for those that have one (hrpi_employee's "user").
     */
    private static Map<String, Object> getUserIdByPersonInfo(Map<?, ?> param) {
        List<?> employeeIds = (List<?>) param.get("employee");
        Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("hrpi_employee", "id,user",
            new QFilter("id", "in", employeeIds).toArray())) {
            if (row.get("user") != null) {
                data.put(row.getLong("id"), Map.of("user", row.getLong("user")));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", data.size() == employeeIds.size());
        result.put("data", data);
        return result;
    }
}
