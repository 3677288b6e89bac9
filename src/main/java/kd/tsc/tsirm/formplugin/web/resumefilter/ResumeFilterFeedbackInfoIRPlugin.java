/*
 * Read-only hover panel showing the feedback recorded on one resume filter task, whose id arrives
 * in the custom parameter "resTaskId". For feedback status 1 or 2 it only refreshes the parent
 * form. Otherwise it shows or hides the filter remark and styles the conclusion panel from the
 * task's conclusion. It also sets the conclusion icon and text and fills in the filter opinion.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 招聘事项看板-重构-简历筛选反馈悬浮窗
 */
public class ResumeFilterFeedbackInfoIRPlugin extends AbstractFormPlugin {
    /** 简历筛选反馈界面自定义参数*/
    private static final String RES_TASK_ID = "resTaskId";
    /** 筛选备注*/
    private static final String FILTERREMARKTITLE = "filterremarktitle";
    private static final String FILTERREMARK = "filterremark";

    /** 筛选意见*/
    private static final String FILTEROPINION = "filteropinion";
    
    /** 筛选结论面板*/
    private static final String REMARKPANEL = "remarkpanel";
    private static final String REMARKIMG = "remarkimg";
    private static final String REMARKDESC = "remarkdesc";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Object resTaskId = this.getView().getFormShowParameter().getCustomParam(RES_TASK_ID);
        this.initView(resTaskId);
    }
    
    private void initView(Object resTaskId) {
        // Loads the task again on every bind, so the panel shows the task's current stored state.
        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        // 反馈状态为“1”或“2”时不展示反馈信息，只刷新父界面
        if (resFiTaskObject.getInt("filterfeedbackstatus") == Integer.parseInt("1")
            || resFiTaskObject.getInt("filterfeedbackstatus") == Integer.parseInt("2")) {
            // For these statuses nothing is shown. The parent's refresh is pushed with
            // sendFormAction, and the method stops.
            this.getView().getParentView().invokeOperation("refresh");
            getView().sendFormAction(getView().getParentView());
            return;
        }
        DynamicObject filterrecommendObject = resFiTaskObject.getDynamicObject("resscr");

        // 有筛选备注则显示，否则隐藏备注区域
        if (filterrecommendObject != null
            && !StringUtils.isEmpty(filterrecommendObject.getString("txtfilterremarks"))) {
            // The recommendation's remark is shown when present. Otherwise both the title and the
            // text controls are hidden.
            Label filterRemarkControl = (Label)this.getControl(FILTERREMARK);
            filterRemarkControl.setText(filterrecommendObject.getString("txtfilterremarks"));
        } else {
            this.getView().setVisible(false, FILTERREMARKTITLE);
            this.getView().setVisible(false, FILTERREMARK);
        }

        // 为筛选结论填值
        ResumeFilterConstants.ConclusionStatus fbconclusionEnum =
            ResumeFilterConstants.ConclusionStatus.getEnum(resFiTaskObject.getString("filterfeedbackconclusion"));

        // 筛选结论反馈面板的背景颜色
        this.getView().updateControlMetadata(REMARKPANEL,
            ImmutableMap.of("c", fbconclusionEnum.getBackColour()));
        // The panel's metadata key "c" takes the conclusion's background colour. updateView is
        // needed for the change to reach the client.
        this.getView().updateView(REMARKPANEL);
        // 筛选结论反馈的图片
        Image conclusionImg = (Image)this.getControl(REMARKIMG);
        // The icon URL comes from the same conclusion enum as the colour and the text.
        conclusionImg.setUrl(fbconclusionEnum.getIcon());
        // 筛选结论
        Label resumeFilterConclusion = (Label)this.getControl(REMARKDESC);
        // The displayed text is the enum's status name, loaded with the enum's tag as the resource
        // key.
        resumeFilterConclusion.setText(ResManager.loadKDString(fbconclusionEnum.getStatusName().loadKDString(),
            fbconclusionEnum.getTag(), "tsc-tsrbs-formplugin"));

        // 筛选意见
        this.getModel().getDataEntity().set(FILTEROPINION, resFiTaskObject.getString(FILTEROPINION));
        // The opinion is written straight to the data entity, so updateView is needed to show it.
        this.getView().updateView(FILTEROPINION);
    }
}
