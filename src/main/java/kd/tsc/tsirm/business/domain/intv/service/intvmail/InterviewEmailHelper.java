package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The interviewers' interview mails.
 */
public class InterviewEmailHelper {

    private static final InterviewEmailHelper INSTANCE = new InterviewEmailHelper();

    public static InterviewEmailHelper getInstance() {
        return INSTANCE;
    }

    /** The AI interview questions kept on the application file (interviewerquestion_tag), as a block of the mail; "" for none. */
    public static String appendAiQuestion(DynamicObject appFile, boolean preview) {
        String question = appFile == null || !appFile.containsProperty("interviewerquestion_tag") ? null
                : appFile.getString("interviewerquestion_tag");
        if (StringUtils.isBlank(question)) {
            return "";
        }
        return (preview ? "<p>" : "") + ResManager.loadKDString("AI面试题：", "InterviewEmailHelper_0", "tsc-tsirm-business")
                + question + (preview ? "</p>" : "");
    }

    /** The interviewer's preview table, the message form's data aside. */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appFile, Map<String, Object> mailMap,
                                                             boolean forInterviewer, DynamicObject msgData) {
        return IntvMailCommonHelper.assemblyOneInterviewerTable4Preview(appFile, mailMap, forInterviewer);
    }

    /** The first line of a mail about a changed arrangement (firstline). */
    public void generateFirstLineForUpdateObj(Map<String, Object> variables) {
        variables.put("firstline", ResManager.loadKDString("您好，以下面试安排已变更：", "InterviewEmailHelper_1", "tsc-tsirm-business"));
    }

    /** The first line of a mail about a new arrangement (firstline). */
    public void generateFirstLineForArrangeObj(Map<String, Object> variables) {
        variables.put("firstline", ResManager.loadKDString("您好，您有以下面试安排：", "InterviewEmailHelper_2", "tsc-tsirm-business"));
    }
}
