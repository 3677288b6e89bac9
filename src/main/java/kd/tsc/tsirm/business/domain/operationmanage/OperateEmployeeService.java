package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 运营团队: the members of the operating team, kept by the team's record (tsirm_operateemployee) as the JSON list of
 * their employee ids (employees).
 */
public class OperateEmployeeService {

    private OperateEmployeeService() {
    }

    /** One row for each member, its employee (hrpi_employee) under "employee", in the order they were chosen. */
    public static DynamicObject[] query() {
        List<DynamicObject> members = new ArrayList<>();
        for (DynamicObject team : BusinessDataServiceHelper.load("tsirm_operateemployee", "employees", null)) {
            String employees = team.getString("employees");
            if (StringUtils.isBlank(employees)) {
                continue;
            }
            for (Long employeeId : SerializationUtils.fromJsonStringToList(employees, Long.class)) {
                DynamicObject employee = BusinessDataServiceHelper.loadSingle(employeeId, "hrpi_employee");
                if (employee != null) {
                    DynamicObject member = BusinessDataServiceHelper.newDynamicObject("tsirm_operateemployee_member");
                    member.set("employee", employee);
                    members.add(member);
                }
            }
        }
        return members.toArray(new DynamicObject[0]);
    }
}
