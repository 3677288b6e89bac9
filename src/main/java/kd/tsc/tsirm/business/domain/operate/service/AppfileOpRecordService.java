package kd.tsc.tsirm.business.domain.operate.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;

/**
 * 投递档案操作履历: the operation records (tsirm_appfileoprecord) shown in an application file's history.
 */
public class AppfileOpRecordService {

    private static final AppfileOpRecordService INSTANCE = new AppfileOpRecordService();

    private AppfileOpRecordService() {
    }

    public static AppfileOpRecordService getInstance() {
        return INSTANCE;
    }

    /** One record for each screening task fed back, naming the handler and the conclusion. */
    public void addResumeFilterFeedback(List<DynamicObject> resumeFilterTasks) {
        RequestContext context = RequestContext.get();
        Date now = new Date();
        List<DynamicObject> records = new ArrayList<>(resumeFilterTasks.size());
        for (DynamicObject task : resumeFilterTasks) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("tsirm_appfileoprecord");
            record.set("appfile", task.get("appfile"));
            record.set("opnumber", "filterfeedback");
            record.set("operator", context.getCurrUserId());
            record.set("optime", now);
            String conclusion = ResumeFilterConstants.ConclusionStatus.getEnum(task.getString("filterfeedbackconclusion"))
                .getStatusName().loadKDString();
            record.set("oprtext", String.format(ResManager.loadKDString("%s反馈了简历筛选结果：%s。", "AppfileOpRecordService_0",
                "tsc-tsirm-business"), context.getUserName(), conclusion));
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
