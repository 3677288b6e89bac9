package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;

/**
 * Application files (tsirm_appfilemdl).
 */
public class AppFileHelper {

    private static final String APP_FILE = "tsirm_appfilemdl";

    /** The caption of the file's state (filestatus); the code itself when it has none. */
    public static String getFileStatusDesc(DynamicObject appFile) {
        String status = appFile.getString("filestatus");
        for (AppFileStatusEnum value : AppFileStatusEnum.values()) {
            if (value.getValue().equals(status)) {
                return value.getName();
            }
        }
        return status;
    }

    /** The persons (hrpi_person ids) behind the files: the file's resume's employee's person. */
    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        List<Long> empIds = new ArrayList<>();
        QueryServiceHelper.query(APP_FILE, "stdrsm.empid", new QFilter("id", "in", appFileIds).toArray())
                .forEach(row -> {
                    if (row.get("stdrsm.empid") != null) {
                        empIds.add(row.getLong("stdrsm.empid"));
                    }
                });
        List<Long> pids = new ArrayList<>();
        QueryServiceHelper.query("hrpi_employee", "person", new QFilter("id", "in", empIds).toArray())
                .forEach(row -> {
                    if (row.get("person") != null) {
                        pids.add(row.getLong("person"));
                    }
                });
        return pids;
    }

    /** The whole application file, or null. */
    public static DynamicObject queryOne(long appFileId) {
        return BusinessDataServiceHelper.loadSingle(appFileId, APP_FILE);
    }
}
