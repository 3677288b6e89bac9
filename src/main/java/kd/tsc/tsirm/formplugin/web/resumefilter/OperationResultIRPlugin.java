/*
 * Shows the result of a filter feedback and offers a button that opens the interview-time page.
 * The button stays visible only when the custom param "filterfeedbackconclusion" is "1". A click
 * opens "tsirm_intvcalendarir" under "close_intvcalendar_or_filtersuccpop". When that page closes,
 * this form passes "success" on to its parent if that was returned, and then closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/**
 * 文件筛选-意见反馈,用来显示操作结果
 */
public class OperationResultIRPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("showinterviewbtn");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String feedbackResult = (String) parameter.getCustomParam("filterfeedbackconclusion");
        // Null or any value other than "1" hides the button.
        if (!HRStringUtils.equals(feedbackResult,"1")) {
            this.getView().setVisible(Boolean.FALSE,new String[]{"showinterviewbtn"});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source=(Control) evt.getSource();
        if(HRStringUtils.equals(source.getKey(),"showinterviewbtn")) {
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(this.getView(), "tsirm_intvcalendarir",
                    InterviewTimeWayEnum.ENTRANCE_SELECTED,
                    new CloseCallBack(this, "close_intvcalendar_or_filtersuccpop"));
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) {
            // The return value is cast to String, so this page expects text such as "success"
            // back.
            String returnData = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(returnData, "success")) {
                this.getView().returnDataToParent(returnData);
            }
            // Closes whatever was returned; for null or any value but "success", the parent
            // receives no data.
            this.getView().close();
         }
    }


}
