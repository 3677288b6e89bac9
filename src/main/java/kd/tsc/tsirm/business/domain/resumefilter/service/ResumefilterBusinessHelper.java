package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 推荐筛选 (tsirm_filterrecommend): the files and users chosen on the form, its embedded pages, and the recommendation
 * saved with one screening task for each file and user.
 */
public class ResumefilterBusinessHelper {

    private static final String SELECTED_APP_FILE_PAGE = "tsirm_selectedappfile";

    private ResumefilterBusinessHelper() {
    }

    /**
     * The chosen application files: those left on the embedded selection page while it is there (none when all were
     * deleted), else those the form was opened with (custom param "appFileIdList", a list or its JSON text); never null.
     */
    public static List<Long> getAppFileIds(IFormView view) {
        String childPageId = view.getPageCache().get(SELECTED_APP_FILE_PAGE);
        IFormView childView = childPageId == null ? null : view.getView(childPageId);
        if (childView != null) {
            return SelectedAppFileService.getInstance().getSelectedAppFileIds(childView);
        }
        Object param = view.getFormShowParameter().getCustomParam("appFileIdList");
        if (param instanceof String) {
            return SerializationUtils.fromJsonStringToList((String) param, Long.class);
        }
        List<Long> appFileIds = new ArrayList<>();
        if (param instanceof List) {
            ((List<?>) param).forEach(id -> appFileIds.add(Long.valueOf(id.toString())));
        }
        return appFileIds;
    }

    /** The users the files are recommended to (field presentee), or null when the field holds none. */
    public static List<Long> getPresenteeIds(IFormView view) {
        DynamicObjectCollection presentees = (DynamicObjectCollection) view.getModel().getValue("presentee");
        if (presentees == null) {
            return null;
        }
        return presentees.stream().map(row -> row.getLong("fbasedataid")).collect(Collectors.toList());
    }

    /** The selection page, embedded in the form's flexpanelapselect, where cards may be added and deleted. */
    public static FormShowParameter getSelectedAppFileShowParameter(List<Long> appFileIds) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(SELECTED_APP_FILE_PAGE);
        showParameter.setShowTitle(false);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelapselect");
        showParameter.setCustomParam("appFileIds", SerializationUtils.toJsonString(appFileIds));
        showParameter.setCustomParam("cardentryfixrowap1", Boolean.TRUE);
        showParameter.setCustomParam("deleteap", Boolean.TRUE);
        showParameter.setCustomParam("cardentryfixrowap", Boolean.TRUE);
        showParameter.setCustomParam("labelap", Boolean.TRUE);
        return showParameter;
    }

    /**
     * The notice template, embedded in the form's msg_tpl_flexpanelap1, with the candidates as its table
     * (filterrsmlist, filterrsmcount), the handler placeholder and a blank remark.
     */
    public static FormShowParameter getResumeFilterMsgTpl(List<Long> appFileIds) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("msg_tpl_flexpanelap1");
        showParameter.setCustomParam("msgSceneType", CfgMsgScenes.RESUME_FILTER.getBaseDataId());
        showParameter.setCustomParam("msgReceiverType", CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        List<Map<String, Object>> candidates = new ArrayList<>(appFileIds.size());
        for (DynamicObject appFile : AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds)) {
            candidates.add(ResumerFilterBiz.init().setCandidateMap(appFile.getDynamicObject("appres"),
                appFile.getDynamicObject("position"), null));
        }
        showParameter.setCustomParam("filterrsmlist", JSON.toJSONString(candidates));
        showParameter.setCustomParam("filterrsmcount", candidates.size());
        showParameter.setCustomParam("filterprocessor",
            ResManager.loadKDString("{筛选处理人姓名}", "ResumefilterBusinessHelper_1", "tsc-tsirm-business"));
        showParameter.setCustomParam("filtermark", " ");
        return showParameter;
    }

    /**
     * Whether the files may be recommended: (true, null) when none is locked or out of the process; (false, the
     * reasons) when all are; else (false, the page that lists the reasons and returns the ids of the other files
     * when the user goes on with them).
     */
    public static Pair<Boolean, Object> checkAppfileLocked(List<Long> appFileIds) {
        List<OperateErrorInfo> errors = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds)
            .getAllErrorInfo();
        if (errors.isEmpty()) {
            return Pair.of(Boolean.TRUE, null);
        }
        Set<Long> failed = errors.stream().map(error -> Long.valueOf(error.getPkValue().toString())).collect(Collectors.toSet());
        String message = errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
        List<Long> passed = appFileIds.stream().filter(id -> !failed.contains(id)).collect(Collectors.toList());
        if (passed.isEmpty()) {
            return Pair.of(Boolean.FALSE, message);
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_appfilelocktip");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("message", message);
        showParameter.setCustomParam("appFileIds", SerializationUtils.toJsonString(passed));
        return Pair.of(Boolean.FALSE, showParameter);
    }

    /** saveModelAndClosePage for all the chosen files. */
    public static void saveModelAndClosePage(List<Long> excludedTaskIds, IFormView view) {
        saveModelAndClosePage(excludedTaskIds, view, getAppFileIds(view));
    }

    /**
     * Notifies the users of the new screening tasks through the template (those without an address for its channels,
     * let go in the no-email dialog, get none), then saves the recommendation, a pending screening task for each of the files
     * and each chosen user, but for the file-user pairs of the excluded (earlier) tasks, recounts the files' feedback
     * and closes. A notice that cannot be sent is shown, and nothing is saved.
     */
    public static void saveModelAndClosePage(List<Long> excludedTaskIds, IFormView view, List<Long> appFileIds) {
        Date now = new Date();
        DynamicObject recommend = view.getModel().getDataEntity(true);
        Set<String> excludedPairs = new HashSet<>();
        if (excludedTaskIds != null && !excludedTaskIds.isEmpty()) {
            for (DynamicObject task : ResumeFilterHelper.queryResumeFilterTasks(excludedTaskIds,
                new String[] {"appfile", "filterhandlepeople"})) {
                excludedPairs.add(task.getLong("appfile") + "/" + task.getLong("filterhandlepeople"));
            }
        }
        List<Long> userIds = getPresenteeIds(view);
        DynamicObject[] users = ResumeFilterHelper.getInstance().queryBosUserByQFilter(userIds == null ? new ArrayList<>() : userIds);
        DynamicObject recommender = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        List<DynamicObject> tasks = new ArrayList<>();
        Map<Object, DynamicObject> handlers = new LinkedHashMap<>();
        for (DynamicObject appFile : BusinessDataServiceHelper.load("tsirm_appfile", "id,appres,position,recrustg",
            new QFilter[] {new QFilter("id", "in", appFileIds)})) {
            for (DynamicObject user : users) {
                if (excludedPairs.contains(appFile.getPkValue() + "/" + user.getPkValue())) {
                    continue;
                }
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject("tsirm_resumefilter");
                task.set("appfile", appFile);
                task.set("candidate", appFile.get("appres"));
                task.set("recruitmentposition", appFile.get("position"));
                task.set("recruitmentstage", appFile.get("recrustg"));
                task.set("filterhandlepeople", user);
                task.set("filterrecommender", recommender);
                task.set("resscr", recommend);
                task.set("filterfeedbackstatus", "1");
                task.set("createtime", now);
                tasks.add(task);
                handlers.put(user.getPkValue(), user);
            }
        }
        OperationResult sent = sendNotice(view, handlers.values());
        if (!sent.isSuccess()) {
            view.showTipNotification(sent.getMessage());
            return;
        }
        recommend.set("dtfilterrecommendtime", now);
        SaveServiceHelper.save(new DynamicObject[] {recommend});
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        AppFileDataHelper.updateAppFileFilterFeedBackData(appFileIds);
        IFormView mainView = view.getMainView();
        mainView.showSuccessNotification(ResManager.loadKDString("推荐成功。", "ResumefilterBusinessHelper_0", "tsc-tsirm-business"));
        view.sendFormAction(mainView);
        view.close();
    }

    /**
     * The template's "sendmessage" to the handlers, each greeted by name (${filterprocessor}); it reaches those with an
     * address for its channels.
     */
    private static OperationResult sendNotice(IFormView view, Collection<DynamicObject> handlers) {
        IFormView msgTplView = CfgMessageService.getMsgTplView(view);
        List<Map<String, Object>> receivers = new ArrayList<>(handlers.size());
        for (DynamicObject handler : handlers) {
            Map<String, Object> receiver = new HashMap<>(4);
            receiver.put("bizobj", handler.getPkValue());
            receiver.put("name", handler.getString("name"));
            receiver.put("filterprocessor", handler.getString("name"));
            receivers.add(receiver);
        }
        msgTplView.getFormShowParameter().setCustomParam("bizentity", "bos_user");
        msgTplView.getFormShowParameter().setCustomParam("receiver_list", receivers);
        msgTplView.cacheFormShowParameter();
        return msgTplView.invokeOperation("sendmessage");
    }

    /** The files split, in their order, into those still in process (filestatus A) and the others. */
    public static Pair<List<Long>, List<Long>> checkFileGetEffectiveList(List<Long> appFileIds) {
        Set<Long> inProcess = QueryServiceHelper.query("tsirm_appfile", "id", new QFilter[] {
                new QFilter("id", "in", appFileIds), AppFileListHelper.getIsInProcessQFilter()})
            .stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toSet());
        List<Long> effective = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        appFileIds.forEach(appFileId -> (inProcess.contains(appFileId) ? effective : failed).add(appFileId));
        return Pair.of(effective, failed);
    }
}
