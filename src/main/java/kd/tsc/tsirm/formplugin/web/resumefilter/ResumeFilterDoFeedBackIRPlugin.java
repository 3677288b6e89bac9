/*
 * Second-level feedback dialog that saves nothing itself. On OK it checks the chosen filter
 * conclusion and returns it to the parent form, along with the filter opinion and feedback status
 * "3". It then closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsirm.common.enums.resumefilter.ResumeFilterConclusionEnum;

/**
 * @Description 招聘事项看板-重构-简历筛选-反馈界面二级界面
 */
public class ResumeFilterDoFeedBackIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the click listener so that OK reaches the click handler.
        Button btn_Ok = (Button)this.getControl("btnok");
        btn_Ok.addClickListener(this);
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button)evt.getSource();
        if ("btnok".equals(button.getKey())) {
            String filterFeedbackConclusion = (String)this.getModel().getValue("filterfeedbackconclusion");
            boolean hasType = ResumeFilterConclusionEnum.checkType(filterFeedbackConclusion);
            // An empty conclusion, or one that ResumeFilterConclusionEnum.checkType does not
            // recognise, shows a tip and keeps the dialog open with nothing returned.
            if (HRStringUtils.isEmpty(filterFeedbackConclusion) || !hasType) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请反馈“筛选结论”。", "ResumeFilterDoFeedBackPlugin_0", "tsc-tsrbs-formplugin"));
                return;
            }

            String filterOpinion = (String)this.getModel().getValue("filteropinion");
            // "3" is the status the feedback edit form treats as already fed back.
            String filterFeedbackStatus = "3";

            // The initial map capacity comes from a shared constant; the map holds the three
            // entries below.
            Map<String, String> feedBackMap = new HashMap<String, String>(ResumeFilterConstants.DOFEEDBACK_RESULTMAP.intValue());

            feedBackMap.put("filterfeedbackconclusion", filterFeedbackConclusion);
            feedBackMap.put("filteropinion", filterOpinion);
            feedBackMap.put("filterfeedbackstatus", filterFeedbackStatus);

            this.getView().returnDataToParent(feedBackMap);
            this.getView().close();
        }
    }
}
