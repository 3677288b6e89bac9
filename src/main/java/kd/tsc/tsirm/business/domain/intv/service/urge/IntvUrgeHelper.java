/*
 * Sends reminder notices to interviewers whose evaluations of application-file interview tasks are
 * still pending. urgeIntvevl loads each task, rejects ones that are missing or no longer arranged,
 * finds the pending evaluations and sends one message-center notice per evaluation; every
 * rejection adds a message to the returned IntvUrgeResultEntity, whose success flag is true only
 * when there were none.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Urges interviewers to give their evaluations.
 */
public class IntvUrgeHelper {

    /**
     * Sends each interviewer of the interview task who has not evaluated an application of the given tasks a
     * reminder. A task no longer arranged, or one with nobody left to evaluate, is a failure message.
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appFileTaskIds, DynamicObject intvTask) {
        IntvUrgeResultEntity result = new IntvUrgeResultEntity();
        // Tasks are handled independently: a failed task adds a message and the loop goes on, so
        // notices for other tasks are still sent. An empty list returns success with nothing sent.
        for (Long taskId : appFileTaskIds) {
            DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "tsirm_appfiletask");
            // A missing task is named by its id in the message.
            String name = task == null ? String.valueOf(taskId) : task.getString("application.name");
            if (task == null || !InterviewStatusEnum.ARRANGED.getCode().equals(task.getString("taskstatus"))) {
                result.showMessages.add(ResManager.loadKDString("{0}的面试已结束。", "IntvUrgeHelper_0", "tsc-tsirm-business", name));
                continue;
            }
            QFilter filter = new QFilter("appfiletask", "=", taskId)
                .and(new QFilter("interviewstatus", "=", EvalStatusEnum.TO_EVALUATE.getCode()));
            // With no intvTask, every pending evaluation of the task is urged.
            if (intvTask != null) {
                filter.and(new QFilter("intvtask", "=", intvTask.getPkValue()));
            }
            DynamicObject[] pending = BusinessDataServiceHelper.load("tsirm_intvevl", "", filter.toArray());
            if (pending.length == 0) {
                result.showMessages.add(ResManager.loadKDString("{0}没有待评价的面试官。", "IntvUrgeHelper_1", "tsc-tsirm-business", name));
                continue;
            }
            // One notice per pending evaluation, addressed to its interviewer alone and sent by
            // the current user; the title doubles as the tag.
            for (DynamicObject evl : pending) {
                MessageInfo message = new MessageInfo();
                message.setType("notice");
                String title = ResManager.loadKDString("面试评价提醒", "IntvUrgeHelper_2", "tsc-tsirm-business");
                message.setTitle(title);
                message.setTag(title);
                message.setUserIds(Collections.singletonList(evl.getLong("interviewer")));
                message.setSenderId(RequestContext.get().getCurrUserId());
                message.setContent(ResManager.loadKDString("请尽快完成对{0}的面试评价：{1}", "IntvUrgeHelper_3", "tsc-tsirm-business",
                    name, task.getString("argintv.interviewtitle")));
                MessageCenterServiceHelper.sendMessage(message);
            }
        }
        return result;
    }
}
