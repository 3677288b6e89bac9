/*
 * Feeds the interview page's custom controls and header fields from an application file. It builds
 * the openView event payloads for the interviewer-question control and the resume highlight and
 * concern control, fills the header fields, and opens the applied position.
 * setInterviewQuestionForAgain asks the AI service for a new batch, sends history plus the batch
 * to the control and parks the batch in the page cache under beforeQuestion. dealCustomEvent later
 * saves that batch on an "end" event. The page cache must already hold appFileId for
 * dealCustomEvent, and applyposition, which setHeadValue writes, for showPosition.
 */
package kd.tsc.tsirm.formplugin.web.intv.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless singleton. Question state that must survive between calls lives in the
 * view's page cache, not in this object.
 */
public class InterviewerService {

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private InterviewerService() {

    }

    private static final InterviewerService INTERVIEWER_SERVICE = new InterviewerService();

    public static InterviewerService getInstance() {

        return INTERVIEWER_SERVICE;
    }

    /**
     * 设置当前面试官问题
     */
    public void setInterviewerQuestionForOpenView(IFormView view, String questionCustomControlKey, String question, String type) {
        // Does nothing when the control key is unknown. In view mode the control is hidden but
        // still receives the data. question must be empty or a JSON array of strings, because
        // setEventData parses it into a list.
        CustomControl control = view.getControl(questionCustomControlKey);
        if (null == control) {
            return;
        }
        if ("view".equals(type)) {
            view.setVisible(false, questionCustomControlKey);
        }
        control.setData(setEventData(question, null, type));
    }

    /**
     * 重新生成面试问题
     */


    public void setInterviewQuestionForAgain(IFormPlugin formPlugin, IFormView view, String questionCustomControlKey, Long appFileId) {
        // Returns silently when the application file or the control is missing, so no AI call is
        // made.
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        if (null == appFile) {
            return;
        }
        CustomControl customControl = view.getControl(questionCustomControlKey);
        if (null == customControl) {
            return;
        }
        // interviewerquestion_tag holds the stored question history as a JSON array. When it is
        // empty the confirmation check is skipped and generation goes straight ahead.
        String historyQuestion = appFile.getString("interviewerquestion_tag");
        if (HRStringUtils.isNotEmpty(historyQuestion)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("newQuestion", formPlugin);
            List<String> questionList = (List<String>) SerializationUtils.fromJsonString(historyQuestion, ArrayList.class);
            // From 10 stored entries on, the next batch asks for confirmation first and returns
            // without generating. The "newQuestion" callback on the plugin must continue the flow.
            if (questionList!=null&&questionList.size() >= 10) {
                view.showConfirm(ResManager.loadKDString("继续生成更多问题将覆盖历史文本，是否继续？取消/确定，点击确定则生成第11批问题并覆盖历史问题。",
                        "InterviewService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
                return;
            }
        }
        // The AI call runs only after every check has passed. Its batch is shown next to the
        // history but is not written back to the application file here.
        String newQuestion = InterviewAiService.getInstance().getAiQuestion(appFile);
        customControl.setData(setEventData(historyQuestion, newQuestion, "edit"));
        // Each call overwrites the page's previous question; dealCustomEvent reads it back on
        // "end", with the page's application file id.
        view.getPageCache().put("beforeQuestion", newQuestion);
    }

    /**
     * 显示简历关注点和亮点
     */
    public void showResumeConcernAndLight(IFormView view, String lightAndConcernCustomKey, String concern, DynamicObjectCollection concernLabelCollection, String light, DynamicObjectCollection lightLabelCollection) {
        // Does nothing when the control key is unknown.
        CustomControl customControl = view.getControl(lightAndConcernCustomKey);
        if (null == customControl) {
            return;
        }
        customControl.setData(setLightAndConcernData(view, concern, concernLabelCollection, light, lightLabelCollection));
    }

    /**
     * 处理面试问题自定义事件
     */
    public void dealCustomEvent(IFormPlugin plugin, IFormView view, String questionCustomKey, Map<String, String> map) {
        // map carries the front-end event and only its type entry is read. "new" regenerates,
        // "end" saves, and any other non-blank value does nothing.
        String type = map.get("type");
        if (HRStringUtils.isBlank(type)) {
            return;
        }
        IPageCache pageCache = view.getPageCache();
        String newQuestion = pageCache.get("beforeQuestion");
        String appFileIdStr = pageCache.get("appFileId");
        Long appFileId = appFileIdStr == null ? null : Long.valueOf(appFileIdStr);
        switch (type) {
            case "new":
                // A null or 0 id means the page bound no application file, so there is nothing to
                // generate for.
                if (appFileId == null || appFileId == 0) {
                    return;
                }
                setInterviewQuestionForAgain(plugin, view, questionCustomKey, appFileId);
                break;
            case "end":
                if (appFileId == null || appFileId == 0) {
                    return;
                }
                // Nothing is saved unless a batch was generated since the last save. The key is
                // removed after a save, so a second "end" is a no-op.
                if (HRStringUtils.isEmpty(newQuestion)) {
                    return;
                }
                DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                // Only the latest batch is passed. How it is written into the stored history is
                // left to AppFileHelper.updateInterviewerQuestion.
                AppFileHelper.updateInterviewerQuestion(appFile, newQuestion);
                // Clearing the key stops the same batch from being saved twice.
                pageCache.remove("beforeQuestion");
                break;
            default:
                break;
        }
    }

    /**
     * 展示职位数据
     */
    public void showPosition(IFormView view, EventObject evt, String fromViewStr) {
        // Only clicks on applypositionflex act. The position id comes from the applyposition cache
        // entry that setHeadValue writes.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("applypositionflex", key)) {
            String positionIdStr = view.getPageCache().get("applyposition");
            if (HRStringUtils.isBlank(positionIdStr)) {
                return;
            }
            DynamicObject position = PositionHelper.queryOne(Long.parseLong(positionIdStr));
            if (null != position) {
                //传入面试任务的id
                String taskIdStr = view.getPageCache().get("intvTaskId");
                // The task id is passed as 0 when the page cache has no intvTaskId.
                long taskId = 0 ;
                if (!HRStringUtils.isBlank(taskIdStr)){
                    taskId = Long.parseLong(taskIdStr);
                }
                AppFileHelper.showPositionViewForInterView(position.getLong("id"), view, fromViewStr,taskId);
            }
        }
    }

    public void setHeadValue(IFormView view, DynamicObject appFile) {
        // appFile must be non-null. The position id goes to the page cache for showPosition, while
        // the model field shows the position name.
        view.getModel().setValue("fullname", appFile.getString("name"));
        DynamicObject position = appFile.getDynamicObject("position");
        if (Objects.nonNull(position)) {
            view.getPageCache().put("applyposition", position.getString("id"));
            view.getModel().setValue("applyposition", position.getString("name"));
        }
        DynamicObject resume = appFile.getDynamicObject("appres");
        if (null != resume) {
            long resumeId = resume.getLong("id");
            // The resume is loaded again from tsirm_rsm to read the nested
            // delivery.recruchnlnm.name path. The photo is read from the appres reference itself.
            HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");
            DynamicObject rsm = helper.loadSingle(resumeId);
            view.getModel().setValue("dlychannel", rsm.getString("delivery.recruchnlnm.name"));
           String photoUrl = resume.getString("photo");
            Image photo = view.getControl("photo");
            // A non-empty stored photo path is turned into a full URL. Otherwise a fixed default
            // avatar path is used.
            if (ObjectUtils.isNotEmpty(photoUrl)){
                photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
            } else {
                photo.setUrl("/images/pc/emotion/default_person_82_82.png");
            }
        }
    }

    /**
     * 设置关注点和亮点自定义数据
     */
    private Map<String, Object> setLightAndConcernData(IFormView view, String concern, DynamicObjectCollection concernLabelCollection, String light, DynamicObjectCollection lightLabelCollection) {
        // Uses the same envelope as setEventData: code 200, success true, eventName openView, and
        // the current time in milliseconds under times.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", "openView");
        result.put("times", System.currentTimeMillis());
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> resultMap = new HashMap<>(2);
        // Empty texts are left out of the payload instead of being sent as empty strings.
        if (HRStringUtils.isNotEmpty(light)) {
            resultMap.put("light", light);
        }
        if (HRStringUtils.isNotEmpty(concern)) {
            resultMap.put("concern", concern);
        }
        List<String> lightLabelList = new ArrayList<>();
        // A label list is added only when its collection is non-empty. Rows whose fbasedataid is
        // null are skipped, so a list that is sent can still be empty.
        if (CollectionUtils.isNotEmpty(lightLabelCollection)) {
            // return inside the lambda skips only the current row.
            lightLabelCollection.forEach(lightLabel -> {
                DynamicObject label = lightLabel.getDynamicObject("fbasedataid");
                if (null == label) {
                    return;
                }
                lightLabelList.add(label.getString("name"));
            });
            resultMap.put("lightLabel", lightLabelList);
        }
        List<String> concernLabelList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(concernLabelCollection)) {
            concernLabelCollection.forEach(concernLabel -> {
                DynamicObject label = concernLabel.getDynamicObject("fbasedataid");
                if (null == label) {
                    return;
                }
                concernLabelList.add(label.getString("name"));
            });
            resultMap.put("concernLabel", concernLabelList);
        }
        // pageId lists the assessment page id, the resume layout page id and this page's id, in
        // that order. Either cached id is null when it is absent from the cache.
        String assessPageId = view.getPageCache().get("tsirm_assessmentinhir");
        String appresPageId = view.getPageCache().get("tsirm_srrsm_layout");
        String pageId = view.getPageId();
        resultMap.put("pageId", Lists.newArrayList(assessPageId, appresPageId, pageId));
        dataMap.put("result", resultMap);
        result.put("data", dataMap);
        return result;
    }

    /**
     * 设置事件需要传递的数据
     */
    private Map<String, Object> setEventData(String historyQuestion, String newQuestion, String type) {
        // result is added only when there is history or a new question, while type is always sent.
        // For example, history ["q1"] with a null new question yields result
        // {historyQuestion:[q1], newQuestion:null}.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", "openView");
        result.put("times", System.currentTimeMillis());
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        if (HRStringUtils.isNotEmpty(historyQuestion) || HRStringUtils.isNotEmpty(newQuestion)) {
            Map<String, Object> question = new HashMap<>(2);
            if (HRStringUtils.isNotEmpty(historyQuestion)) {
                // The history must be a JSON array, or the cast to a list fails.
                List<String> questionList = (List<String>) SerializationUtils.fromJsonString(historyQuestion, ArrayList.class);
                question.put("historyQuestion", questionList);
            }
            // newQuestion may be null, as setInterviewerQuestionForOpenView passes it, and is then
            // sent as null.
            question.put("newQuestion", newQuestion);
            dataMap.put("result", question);
        }
        dataMap.put("type", type);
        result.put("data", dataMap);
        return result;
    }
}
