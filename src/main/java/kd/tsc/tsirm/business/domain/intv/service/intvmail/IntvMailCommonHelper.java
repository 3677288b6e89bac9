package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The parts of interview mails shared by their receivers.
 */
public class IntvMailCommonHelper {

    /**
     * The table of one candidate's interview in a mail's preview: candidate, position, time, place and method from the
     * mail's variables; with the interviewer's view, the candidate's AI interview questions below it.
     */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appFile, Map<String, Object> mailMap, boolean forInterviewer) {
        StringBuilder table = new StringBuilder("<table><tr><th>候选人</th><th>应聘职位</th><th>面试时间</th><th>面试地点</th><th>面试方式</th></tr><tr>");
        for (Object cell : new Object[]{appFile.getString("name"), mailMap.get("interviewposition"), mailMap.get("interviewtime"),
                mailMap.get("interviewlocation"), mailMap.get("interviewmethod")}) {
            table.append("<td>").append(cell == null ? "" : cell).append("</td>");
        }
        table.append("</tr></table>");
        if (forInterviewer) {
            table.append(InterviewEmailHelper.appendAiQuestion(appFile, true));
        }
        return table.toString();
    }
}
