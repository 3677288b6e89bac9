package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Interview arrangements: reads and the cancel of a whole arrangement.
 */
public class ArgIntvHelper {

    public static ArgIntvHelper getInstance() {
        return new ArgIntvHelper();
    }

    /** The whole object of that entity with the id, its entries and references with it, or null. */
    public static DynamicObject selectById(Long id, String entity) {
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** The evaluations of an interview task, whole (the columns name what the caller reads, the task among the rest). */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long intvTaskId, List<String> columns) {
        DynamicObjectCollection rows = new DynamicObjectCollection("tsirm_intvevl");
        for (DynamicObject evl : BusinessDataServiceHelper.load("tsirm_intvevl", String.join(",", columns),
            new QFilter[]{new QFilter("intvtask", "=", intvTaskId)})) {
            rows.add(evl);
        }
        return rows;
    }

    /** The arrangement with its arranger. */
    public DynamicObject getIntvDataEntiry(long argIntvId) {
        return BusinessDataServiceHelper.loadSingle(argIntvId, "tsirm_argintv");
    }

    /** Cancels the arrangement and every task of it still arranged; false when it is no longer arranged. */
    public Boolean setCancelStatus(DynamicObject argIntv) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(argIntv.getPkValue(), "tsirm_argintv");
        String arranged = InterviewStatusEnum.ARRANGED.getCode();
        if (stored == null || !arranged.equals(stored.getString("interviewstatus"))) {
            return false;
        }
        stored.set("interviewstatus", InterviewStatusEnum.CANCELLED.getCode());
        SaveServiceHelper.save(new DynamicObject[]{stored});
        DynamicObject[] tasks = BusinessDataServiceHelper.load("tsirm_appfiletask", "taskstatus",
            new QFilter[]{new QFilter("argintv", "=", stored.getPkValue()), new QFilter("taskstatus", "=", arranged)});
        for (DynamicObject task : tasks) {
            task.set("taskstatus", InterviewStatusEnum.CANCELLED.getCode());
        }
        SaveServiceHelper.save(tasks);
        return true;
    }
}
