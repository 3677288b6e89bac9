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
 * 投递档案操作履历: the operation records of application files, kept as tsrbs_oprecord rows (bizentry, bizobj, bizobjname,
 * opnumber, oprtext, operator, operatorname, optime) like those the recruitment services record.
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
            DynamicObject appFile = task.getDynamicObject("appfile");
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("tsrbs_oprecord");
            record.set("bizentry", "tsirm_appfilemdl");
            record.set("bizobj", appFile.getPkValue());
            record.set("bizobjname", appFile.getString("name"));
            record.set("opnumber", "filterfeedback");
            record.set("operator", context.getCurrUserId());
            record.set("operatorname", context.getUserName());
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
