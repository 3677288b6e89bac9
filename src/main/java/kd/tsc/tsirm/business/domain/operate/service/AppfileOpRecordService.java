/*
 * Records, as operation history, each screening-task feedback against its application file. For
 * every task passed in, addResumeFilterFeedback builds one OprecordMessageModel on the
 * tsirm_appfilemdl entry. Each record carries the current user as operator and a text naming that
 * user and the task's conclusion. The whole batch then goes out in a single OprecordMQ send. The
 * class is a singleton reached through getInstance.
 */
package kd.tsc.tsirm.business.domain.operate.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * 投递档案操作履历: the operation records of application files, kept as tsrbs_oprecord rows (bizentry, bizobj, bizobjname,
 * opnumber, oprtext, operator, operatorname, optime) like those the recruitment services record.
 */
public class AppfileOpRecordService {

    /**
     * Eagerly created single instance; the class keeps no state of its own.
     */
    private static final AppfileOpRecordService INSTANCE = new AppfileOpRecordService();

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private AppfileOpRecordService() {
    }

    public static AppfileOpRecordService getInstance() {
        return INSTANCE;
    }

    /** One record for each screening task fed back, naming the handler and the conclusion. */
    public void addResumeFilterFeedback(List<DynamicObject> resumeFilterTasks) {
        RequestContext context = RequestContext.get();
        // One timestamp is taken before the loop so that every record of the same feedback carries
        // an identical optime.
        Date now = new Date();
        // Sized to the task count because each task yields exactly one record; an empty list still
        // reaches the send call with no records.
        List<OprecordMessageModel> records = new ArrayList<>(resumeFilterTasks.size());
        for (DynamicObject task : resumeFilterTasks) {
            // Each task must have its appfile reference loaded, since its id and name are read
            // without a null check.
            DynamicObject appFile = task.getDynamicObject("appfile");
            OprecordMessageModel record = new OprecordMessageModel();
            record.setBizentry("tsirm_appfilemdl");
            // The record points at the application file by id, and at its entity through bizentry,
            // not at the screening task.
            record.setBizobj(appFile.getLong("id"));
            record.setBizobjname(appFile.getString("name"));
            // Fixed operation code that marks this record as a screening feedback.
            record.setOpnumber("filterfeedback");
            record.setOperator(context.getCurrUserId());
            record.setOperatorname(context.getUserName());
            record.setOptime(now);
            // Maps the task's stored conclusion code to its enum and takes the localized status
            // name, which fills the second placeholder of the text.
            String conclusion = ResumeFilterConstants.ConclusionStatus.getEnum(task.getString("filterfeedbackconclusion"))
                .getStatusName().loadKDString();
            // The localized template has two %s slots, filled in order with the current user's
            // name and then the conclusion name.
            record.setOprtext(String.format(ResManager.loadKDString("%s反馈了简历筛选结果：%s。", "AppfileOpRecordService_0",
                "tsc-tsirm-business"), context.getUserName(), conclusion));
            records.add(record);
        }
        // Sent once after the loop, so all records of this call travel in one message.
        OprecordMQ.sendOpRecordChangeMessage(records);
    }
}
