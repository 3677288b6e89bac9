/*
 * Creates count test candidates for one position in a single run. Each loop builds a standard
 * resume and saves it at once, then builds an application file that points to the position and
 * that resume. The files are saved together in one batch at the end, and the position is loaded
 * once and shared by every file.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据生成: candidates for one position, each a standard resume (tsirm_stdrsm) and an application file in process
 * (tsirm_appfile); with employees given, the candidates are those employees in turn (empid).
 */
public class GenerateCandidateJob implements Runnable {

    private final int count;
    private final String positionId;
    private final List<Long> employeeIds;

    public GenerateCandidateJob(int count, String positionId, List<Long> employeeIds) {
        this.count = count;
        this.positionId = positionId;
        this.employeeIds = employeeIds;
    }

    @Override
    public void run() {
        // positionId is trimmed and parsed as a long, so text that is not a number throws before
        // anything is created.
        DynamicObject position = BusinessDataServiceHelper.loadSingle(Long.parseLong(positionId.trim()), "tsirm_position");
        DynamicObject[] appFiles = new DynamicObject[count];
        for (int i = 0; i < count; i++) {
            // Employees are taken in turn by i modulo the list size: count 5 with two ids gives
            // employees 0, 1, 0, 1, 0. An empty list, or an id that loads nothing, gives the
            // numbered test name and no empid.
            DynamicObject employee = employeeIds.isEmpty() ? null
                : BusinessDataServiceHelper.loadSingle(employeeIds.get(i % employeeIds.size()), "hrpi_employee");
            String name = employee == null ? "测试候选人" + (i + 1) : employee.getString("name");
            DynamicObject stdRsm = BusinessDataServiceHelper.newDynamicObject("tsirm_stdrsm");
            stdRsm.set("fullname", name);
            stdRsm.set("empid", employee == null ? null : employee.getLong("id"));
            SaveServiceHelper.save(new DynamicObject[] {stdRsm});
            DynamicObject appFile = BusinessDataServiceHelper.newDynamicObject("tsirm_appfile");
            appFile.set("name", name);
            appFile.set("filestatus", "A");
            appFile.set("position", position);
            appFile.set("stdrsm", stdRsm);
            appFiles[i] = appFile;
        }
        SaveServiceHelper.save(appFiles);
    }
}
