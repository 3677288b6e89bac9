/*
 * Feedback dialog for a single resume filter task, whose id arrives in the custom parameter
 * "resTaskId". preOpenForm refuses to open the dialog when that id is missing or the task does not
 * exist. afterBindData shows the recommendation's filter remark and stores the id in the restaskid
 * field. Submit is routed through clickEventMap to submitData, which checks the conclusion,
 * rejects tasks already in status "3", and saves the feedback. It then updates the application
 * file and adds an operation record. A conclusion of "1" then opens the interview-time form, and
 * closedCallBack handles its close. Any other conclusion refreshes the parent right away.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.operate.service.AppfileOpRecordService;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.common.enums.resumefilter.ResumeFilterConclusionEnum;
import kd.tsc.tsrbs.common.utils.PageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 自定义筛选-招聘事项看板-重构-简历筛选-反馈界面二级界面
 */
public class ResumeFilterFeedbackIREdit extends AbstractFormPlugin {

    /** 简历筛选反馈界面自定义参数*/
    private static final String RES_TASK_ID = "resTaskId";
    /** 提交按钮*/
    private static final String SUBMIT = "submit";
    /** 筛选备注*/
    private static final String FILTERREMARKTITLE = "filterremarktitle";
    private static final String FILTERREMARK = "filterremark";
    /** 筛选结论表单属性*/
    private static final String REMARKCONCLUSION = "remarkconclusionradio";
    /** 筛选意见*/
    private static final String FILTEROPINION = "filteropinion";
    /** 简历筛选表单属性*/
    private static final String RESTASKID = "restaskid";

    /** 需要重定义 button 和对应的监听事件 */
    private Map<String, Consumer> clickEventMap = new HashMap<>(16);

    {
        // click dispatches by button key through this map, so each key registered in
        // registerListener needs an entry here.
        clickEventMap.put(SUBMIT, (Consumer<Object>)evt -> this.submitData());
    }

    public ResumeFilterFeedbackIREdit() {}

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        Object resTaskId = evt.getFormShowParameter().getCustomParam(RES_TASK_ID);
        // 判断是否未获取到简历筛选的任务id，如果未获取到则提示
        if (resTaskId == null || !ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.isExists(resTaskId)) {
            evt.setCancel(true);
            evt.setCancelMessage(
                ResManager.loadKDString("未获取到筛选任务", "ResumeFilterBillEdit_13", "tsc-tsrbs-formplugin"));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the submit button is registered, matching the one key in clickEventMap.
        this.addClickListeners(SUBMIT);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Button)evt.getSource()).getKey();
        // Looks up the handler for the clicked button's key; the event object is passed on, but
        // submitData ignores it.
        Consumer consumer = clickEventMap.get(key);
        consumer.accept(evt);
    }

    /**
     * 提交数据
     */
    private void submitData() {
        String remarkConclusion = (String)this.getModel().getValue(REMARKCONCLUSION);
        boolean hasType = ResumeFilterConclusionEnum.checkType(remarkConclusion);
        // The tip is shown on the parent view, and sendFormAction pushes it there because this
        // dialog is a child view. With no parent view the method just returns, without a message.
        if (remarkConclusion == null || !hasType) {
            IFormView parentView = null;
            if ((parentView = getView().getParentView()) != null) {
                parentView.showTipNotification(
                    ResManager.loadKDString("请反馈“筛选结论”。", "ResumeFilterBillEdit_12", "tsc-tsrbs-formplugin"));
                getView().sendFormAction(parentView);
            }
            return;
        }

        // 根据id获取当前页面的简历筛选任务数据
        DynamicObject resFiTaskObject =
            ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(this.getView().getFormShowParameter().getCustomParam(RES_TASK_ID));
        // 判断当前页面反馈状态是否为已反馈
        if ("3".equals(resFiTaskObject.getString("filterfeedbackstatus"))) {
            // Status "3" means feedback was already given. A second submit only shows a modal
            // message and saves nothing.
            this.showTips("tsirm_rsmflconfirmpopir");
            return;
        }
        // Marks the task as fed back and records the conclusion, the opinion and the current time
        // before the task is saved.
        resFiTaskObject.set("filterfeedbackstatus", "3");
        resFiTaskObject.set("filterfeedbackconclusion", remarkConclusion);

        // 筛选意见
        resFiTaskObject.set(FILTEROPINION, this.getModel().getValue(FILTEROPINION));
        // The feedback time is "now" in the server's default time zone, converted to a
        // java.util.Date.
        resFiTaskObject.set("filterfeedbackcontime",
            Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        // 更新筛选任务记录
        ResumerFilterBiz.init().completeTask(resFiTaskObject);
        // 更新投递信息记录表
        Long appFileId = resFiTaskObject.getDynamicObject("appfile").getLong("id");
        // The order is: save the task first, then refresh the application file's feedback data
        // from it, then write the operation record for this one task.
        AppFileDataHelper.updateAppFileFilterFeedBackData(Collections.singletonList(appFileId));
        // 添加操作履历
        AppfileOpRecordService.getInstance().addResumeFilterFeedback(Collections.singletonList(resFiTaskObject));

        this.getView().getParentView().showSuccessNotification(
            ResManager.loadKDString("提交成功", "FilterFeedbackEdit_0", "tsc-tsrbs-formplugin"));

        // Passes the chosen conclusion and this task to lockRightResume before any follow-up form
        // is opened.
        ResumeFilterHelper.getInstance().lockRightResume(remarkConclusion, Collections.singletonList(resFiTaskObject));
        // With conclusion "1", the parent refresh waits until the interview form closes, through
        // the callback id below. Every other conclusion refreshes the parent now.
        if (HRStringUtils.equals("1", remarkConclusion)) {
            ResumeFilterHelper.getInstance().showInterviewTimeForm(this.getView(), "tsirm_intvcalendarir", "tsirm_filtersuccpopir",
                new CloseCallBack(this, "close_intvcalendar_or_filtersuccpop"));
        } else {
            this.refreshParentPage();
        }
    }

    /**
     * 弹框事件监听器
     *
     * @param closedCallBackEvent 弹框事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 面试日历或筛选成功弹框关闭
        if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            // A return value of "success" adds a success notice on the parent before the refresh.
            if (returnData != null && HRStringUtils.equals(returnData.toString(), "success")) {
                IFormView parentView = PageUtils.getParentView(this.getView());
                if (parentView != null) {
                    parentView.showSuccessNotification(ResManager.loadKDString("设置面试时间成功。",
                        "ResumeFilterFeedbackIREdit_0", "tsc-tsirm-formplugin"));
                    getView().sendFormAction(parentView);
                }
            }
            // 关闭了通知的弹框不刷新父界面
            if (returnData != null && HRStringUtils.equals(returnData.toString(), "wait_tsirm_intvcalendarir")) {
                return;
            }
            this.refreshParentPage();
        }
    }
    
    /**
     * 显示提示框
     * 
     * @param formId 跳转的表单id
     */
    private void showTips(String formId) {
        // Opens the given form modally and passes the warning text in the custom parameter
        // "message".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("message",
            ResManager.loadKDString("你已经操作过这份简历，请勿重复操作。", "FilterFeedbackEdit_1", "tsc-tsrbs-formplugin"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Object resTaskId = this.getView().getFormShowParameter().getCustomParam(RES_TASK_ID);
        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        // 如果页面反馈状态为“已反馈”则不再初始化备注信息
        if (resFiTaskObject.getInt("filterfeedbackstatus") == Integer.parseInt("3")) {
            return;
        }
        DynamicObject filterRecommendObject = resFiTaskObject.getDynamicObject("resscr");
        if (filterRecommendObject != null
            && !StringUtils.isEmpty(filterRecommendObject.getString("txtfilterremarks"))) {
            Label filterRemarkControl = (Label)this.getControl(FILTERREMARK);
            filterRemarkControl.setText(filterRecommendObject.getString("txtfilterremarks"));
        } else {
            // With no recommendation record or an empty remark, both the remark title and the
            // remark text are hidden.
            this.getView().setVisible(false, FILTERREMARKTITLE);
            this.getView().setVisible(false, FILTERREMARK);
        }
        this.getModel().setValue(RESTASKID, resTaskId);
    }

    /**
     * 刷新父页面
     */
    private void refreshParentPage() {
        IFormView parentView = null;
        // Runs the parent's "refresh" operation; sendFormAction pushes it to the parent view.
        // Without a parent view nothing happens.
        if ((parentView = getView().getParentView()) != null) {
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
    }
}
