package kd.tsc.tsirm.business.domain.intv.service.calendar;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/**
 * 设置可面试时间: opens the interview calendar over a view, telling it the entrance it was opened from.
 */
public class SetAbleInterviewTimeFormHelper {

    private SetAbleInterviewTimeFormHelper() {
    }

    /** The calendar as a modal, for an interviewer's free time with one application file; the callback gets what it returns. */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum way,
        long interviewerId, long appFileId, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = newShowParameter(formId, way);
        showParameter.setCustomParam("interviewerId", interviewerId);
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    private static FormShowParameter newShowParameter(String formId, InterviewTimeWayEnum way) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("entrance", way.name());
        return showParameter;
    }

    /** The calendar as a modal; the callback receives what it returns ("success" once a time is set). */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum way,
        CloseCallBack closeCallBack) {
        FormShowParameter showParameter = newShowParameter(formId, way);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /** The calendar as a modal, for an interviewer's free time with one application file. */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum way,
        long interviewerId, long appFileId) {
        openSetInterviewTimePage(view, formId, way, interviewerId, appFileId, null);
    }
}
