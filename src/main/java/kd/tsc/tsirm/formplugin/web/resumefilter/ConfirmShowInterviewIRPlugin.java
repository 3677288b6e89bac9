/*
 * Opens the interview-time page "tsirm_intvcalendarir" with the ENTRANCE_SELECTED way when
 * "showinterviewbtn" is clicked. If this form has a parent view, it first returns
 * "wait_tsirm_intvcalendarir" to the parent and closes itself, then opens the page on the parent
 * with this form's close callback; with no parent, the page opens on this form.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbs.common.utils.PageUtils;

public class ConfirmShowInterviewIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("showinterviewbtn");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source=(Control) evt.getSource();
        if(HRStringUtils.equals(source.getKey(),"showinterviewbtn")) {
            // 获取父级页面
            IFormView parentView = PageUtils.getParentView(this.getView());
            // Read before the close below, so that the callback set on this form goes on to the
            // interview-time page.
            CloseCallBack closeCallBack = this.getView().getFormShowParameter().getCloseCallBack();
            if (parentView == null) {
                parentView = this.getView();
            } else {
                this.getView().returnDataToParent("wait_tsirm_intvcalendarir");
                this.getView().close();
            }
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(parentView, "tsirm_intvcalendarir",
                    InterviewTimeWayEnum.ENTRANCE_SELECTED, closeCallBack);
            // Sends the actions queued on the parent view from this request, so that the page
            // opened on it is shown.
            this.getView().sendFormAction(parentView);
        }
    }
}
