/*
 * Starts three background jobs from a form plugin: removing candidates from a talent pool,
 * restoring them to one and recommending them to positions. Each public method names the task
 * class and a localized task name, builds a JobInfo with a parameter map, wraps it in a
 * JobFormInfo with a close callback and dispatches it on the plugin's view. The callback's action
 * id is the calling method's own name, so the plugin can tell which job's progress form has
 * closed. The talent pool jobs share one JobInfo builder and the position job uses a smaller
 * overload.
 */
package kd.tsc.tsirm.formplugin.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.util.CollectionUtils;

/**
 * @Description 人才库-异步任务 服务
 */
public class TalentPoolAsyncService {

    /**
     * 移除人才库异步任务
     *
     * @param formPlugin           plugin
     * @param formId               formId
     * @param candidateIdList      candidateIdList
     * @param talentPoolIdList     talentPoolIdList
     * @param notExistsIds         notExistsIds
     * @param allocatedTPId        allocatedTPId
     * @param rootIdList           rootIdList
     */
    public static void pushAsyncTaskForRemoveTalentPool(AbstractFormPlugin formPlugin, String formId, List<Long> candidateIdList, List<Long> talentPoolIdList, List<Long> notExistsIds, Long allocatedTPId, List<String> rootIdList) {
        // The task class is given by name and loaded by the scheduler, so renaming that class also
        // means changing this string.
        String taskClassName = "kd.tsc.tsirm.business.domain.task.RemoveFromTalentPoolTask";
        String taskName = ResManager.loadKDString("移除人才库任务", "TalentPoolAsyncService_2", "tsc-tsirm-formplugin");
        JobInfo jobInfo = buildJobInfo(formId, candidateIdList, talentPoolIdList, notExistsIds, taskClassName, taskName, allocatedTPId);
        // Only the remove task receives rootIdList. It is put into the job params directly, so
        // unlike the lists filtered in buildJobInfo it is added even when null or empty.
        jobInfo.getParams().put("rootIdList", rootIdList);
        // The action id matches the method name so that the plugin's close handling can recognise
        // this job.
        CloseCallBack closeCallBack = new CloseCallBack(formPlugin, "pushAsyncTaskForRemoveTalentPool");
        JobFormInfo jobFormInfo = buildJobFormInfo(jobInfo, closeCallBack, taskName);
        JobForm.dispatch(jobFormInfo, formPlugin.getView());
    }

    /**
     * 恢复人才库异步任务
     *
     * @param formPlugin formPlugin
     * @param formId formId
     * @param candidateIdList candidateIdList
     * @param talentPoolIdList talentPoolIdList
     * @param notExistsIds notExistsIds
     * @param allocatedTPId allocatedTPId
     */
    public static void pushAsyncTaskForRestoreTalentPool(AbstractFormPlugin formPlugin, String formId, List<Long> candidateIdList, List<Long> talentPoolIdList, List<Long> notExistsIds, Long allocatedTPId) {
        String taskClassName = "kd.tsc.tsirm.business.domain.task.RestoreToTalentPoolTask";
        String taskName = ResManager.loadKDString("储备到人才库任务", "TalentPoolAsyncService_1", "tsc-tsirm-formplugin");
        // Same parameters as the remove task, but without rootIdList.
        JobInfo jobInfo = buildJobInfo(formId, candidateIdList, talentPoolIdList, notExistsIds, taskClassName, taskName, allocatedTPId);
        CloseCallBack closeCallBack = new CloseCallBack(formPlugin, "pushAsyncTaskForRestoreTalentPool");
        JobFormInfo jobFormInfo = buildJobFormInfo(jobInfo, closeCallBack, taskName);
        JobForm.dispatch(jobFormInfo, formPlugin.getView());
    }

    /**
     * 推荐到职位异步任务
     *
     * @param formPlugin formPlugin
     * @param candidateIdList candidateIdList
     * @param positionIdList positionIdList
     */
    public static void pushAsyncTaskForSelectPosition(AbstractFormPlugin formPlugin, List<Long> candidateIdList, List<Long> positionIdList) {
        String taskClassName = "kd.tsc.tsirm.business.domain.task.RecommendToPositionTask";
        String taskName = ResManager.loadKDString("推荐到职位任务", "TalentPoolAsyncService_0", "tsc-tsirm-formplugin");
        // Uses the overload that adds no formId or allocatedTPId, only the two id lists.
        JobInfo jobInfo = buildJobInfo(candidateIdList, positionIdList, taskClassName, taskName);
        CloseCallBack closeCallBack = new CloseCallBack(formPlugin, "pushAsyncTaskForSelectPosition");
        JobFormInfo jobFormInfo = buildJobFormInfo(jobInfo, closeCallBack, taskName);
        JobForm.dispatch(jobFormInfo, formPlugin.getView());
    }

    /**
     * 拼装任务数据
     */
    private static JobInfo buildJobInfo(String formId, List<Long> candidateIdList, List<Long> talentPoolIdList, List<Long> notExistsIds, String taskClassName, String taskName, Long allocatedTPId) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("tsirm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName(taskName);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(taskClassName);
        Map<String, Object> paramMap = new HashMap<>(6);
        if (CollectionUtils.isNotEmpty(candidateIdList)) {
            paramMap.put("candidateIdList", candidateIdList);
        }
        if (CollectionUtils.isNotEmpty(talentPoolIdList)) {
            paramMap.put("talentPoolList", talentPoolIdList);
        }
        if (CollectionUtils.isNotEmpty(notExistsIds)) {
            paramMap.put("notExistsIds", notExistsIds);
        }
        // String.valueOf turns a null allocatedTPId into the text "null", and the key is always
        // present; formId is also always put, even when null.
        paramMap.put("allocatedTPId", String.valueOf(allocatedTPId));
        paramMap.put("formId", formId);
        jobInfo.setParams(paramMap);
        return jobInfo;
    }

    /**
     * 拼装任务数据
     */
    private static JobInfo buildJobInfo(List<Long> candidateIdList, List<Long> positionIdList, String taskClassName, String taskName) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("tsirm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName(taskName);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(taskClassName);
        Map<String, Object> paramMap = new HashMap<>(6);
        if (CollectionUtils.isNotEmpty(candidateIdList)) {
            paramMap.put("candidateIdList", candidateIdList);
        }
        if (CollectionUtils.isNotEmpty(positionIdList)) {
            paramMap.put("positionIdList", positionIdList);
        }
        jobInfo.setParams(paramMap);
        return jobInfo;
    }

    /**
     * 构造form数据
     */
    private static JobFormInfo buildJobFormInfo(JobInfo jobInfo, CloseCallBack closeCallBack, String caption) {
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(caption);
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCanBackground(Boolean.TRUE);
        jobFormInfo.setCanStop(Boolean.FALSE);
        jobFormInfo.setClickClassName("kd.tsc.tsrbs.business.domain.foreignadminorg.datasync.department.DepartmentSyncTaskClick");
        return jobFormInfo;
    }

}
