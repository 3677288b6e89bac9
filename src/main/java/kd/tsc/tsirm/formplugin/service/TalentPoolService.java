/*
 * Handles the outcome of background talent-pool tasks (restore/add, select position, remove) once
 * their task dialog closes: it shows notifications, writes records and refreshes the page cache.
 * Each public callback reads the "taskinfo" JSON from the close event, parses the TaskInfo and its
 * string-keyed data map, and passes the parsed ids and counts to a result handler. It then calls
 * updateCache and updateView, in that order. updateCache keeps the page cache entry
 * "currentNodeId", a Base64-serialized map from candidate id to the ids of that candidate's
 * current talent pools, re-read from tsirm_stdrsm.
 */
package kd.tsc.tsirm.formplugin.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

@SuppressWarnings("all")
public class TalentPoolService {

    /**
     * Eager singleton; the class has no instance fields, so this one instance is shared by every
     * caller of getInstance.
     */
    private static final TalentPoolService TALENT_POOL_SERVICE = new TalentPoolService();

    public static TalentPoolService getInstance() {
        return TALENT_POOL_SERVICE;
    }

    /**
     * 恢复人才库提示信息
     */
    public void dealRestoreTalentPoolResult(IFormView formView, OperationResult addOperationResult, int totalCount
            , List<Long> notExistsIds, DynamicObject[] addReserveDtArrays, List<Long> talentPoolIds, List<Long> candidateIds,
                                            Long allocatedTPId) {

        // When the caller passes null (the restore callback always does), reserve rows for every
        // pool-candidate pair are re-queried, with the name and number fields that the message and
        // the operation record need.
        if (null == addReserveDtArrays) {
            addReserveDtArrays = TalentPoolFunHelper.queryReserve("stdrsm.fullname,stdrsm.number,talentpool.name,talentpool.number",
                    talentPoolIds, candidateIds);
        }
        // Only validation errors are counted here; ids in notExistsIds are not included in
        // errorCount and are checked separately in the batch branch.
        int errorCount = addOperationResult.getValidateResult().errorSize();

        // totalCount is pools × candidates, e.g. 2 pools and 3 candidates give 6, which takes the
        // batch branch. There, any error or missing id opens a detailed result form instead of a
        // toast.
        if (totalCount > 1) {
            if (errorCount > 0 || !notExistsIds.isEmpty()) {
                this.showReserveRecordMessage(formView, addReserveDtArrays, addOperationResult, talentPoolIds, notExistsIds, candidateIds);
            } else {
                TalentListFunService.showPageNotification(formView, true, "savetalent");
            }
        } else {
            if (errorCount > 0) {
                List<IOperateInfo> allErrorOrValidateInfo = addOperationResult.getAllErrorOrValidateInfo();
                // A single pair shows only the first entry's message; reading index 0 needs the
                // list to be non-empty whenever errorSize is positive.
                String message = allErrorOrValidateInfo.get(0).getMessage();
                formView.showErrorNotification(message);
            } else {
                TalentListFunService.showPageNotification(formView, true, "savetalent");
            }
        }
        //更新人才修改时间
        StandardResumeDataHelper.updateModifyTime(candidateIds);

        // Runs after the messages and the modify-time update, only when nothing failed. It drops
        // these candidates' records in the allocated pool only.
        if (errorCount <= 0) {
            List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
            unClassifiedCTalentPools.add(allocatedTPId);
            TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
        }
        //处理人才添加操作记录
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
    }

    /**
     * 移除人才记录
     */
    private void removeRecord(IFormView formView, List<Long> talentPoolIds, List<Long> candidateIds, int totalCount,
                              List<Long> notExistsIds, Long allocatedTPId, int removeIgnoreNum, int removeSize) {
        int errorCount;
        // The error count is derived rather than reported: e.g. totalCount 6, removeSize 4 and
        // removeIgnoreNum 1 give 1, which in a batch opens the detailed form.
        errorCount = totalCount - removeSize - removeIgnoreNum;
        if (totalCount > 1) {
            if (errorCount > 0) {
                this.removeShow(formView, removeSize, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
            } else {
                TalentListFunService.showPageNotification(formView, true, "removetalent");
            }
        } else {
            // A single pair shows a success toast only when errorCount is zero or below, and a
            // failure toast otherwise.
            TalentListFunService.showPageNotification(formView, !(errorCount > 0), "removetalent");
        }
        //查询出的未分类候选人保存到待分配人才库
        List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
        // The empty check skips the save call when no candidate was left outside every pool.
        if (!CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
            TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds, allocatedTPId);
        }
    }

    public void restoreTalentPoolTaskCloseCallBack(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        // The dialog's return data is read as a map whose "taskinfo" entry holds the task's JSON.
        Object taskInfoForRestore = ((Map) closedCallBackEvent.getReturnData()).get("taskinfo");

        if (null != taskInfoForRestore && HRStringUtils.isNotEmpty(taskInfoForRestore.toString())) {
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoForRestore.toString(), TaskInfo.class);
            // Runs only when the task carries data; the lambda ignores its parameter and reads
            // getData again.
            Optional.ofNullable(taskInfo.getData()).ifPresent(data -> {

                // Every value in this map is itself a JSON string: two id lists, the serialized
                // OperationResult under "data", an optional notExistsIds list and allocatedTPId.
                Map<String, String> dataMap = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);

                String candidateIdListStr = dataMap.get("candidateIdList");
                String talentPoolIdListStr = dataMap.get("talentPoolIdList");
                String restoreResultStr = dataMap.get("data");
                String notExistsIdsStr = dataMap.get("notExistsIds");
                String allocatedTPIdStr = dataMap.get("allocatedTPId");
                List<Long> candidateIdList = SerializationUtils.fromJsonString(candidateIdListStr, ArrayList.class);
                List<Long> talentPoolIdList = SerializationUtils.fromJsonString(talentPoolIdListStr, ArrayList.class);
                List<Long> notExistsIds;
                // A missing notExistsIds becomes an empty list, so the isEmpty check in
                // dealRestoreTalentPoolResult treats it as "no missing ids".
                if (null == notExistsIdsStr) {
                    notExistsIds = new ArrayList<>();
                } else {
                    notExistsIds = SerializationUtils.fromJsonString(notExistsIdsStr, ArrayList.class);
                }
                OperationResult restoreResult = SerializationUtils.fromJsonString(restoreResultStr, OperationResult.class);

                // allocatedTPId must be present and numeric here; Long.parseLong throws
                // NumberFormatException on null or on non-numeric text.
                long allocatedTPId = Long.parseLong(allocatedTPIdStr);
                int totalCount = talentPoolIdList.size() * candidateIdList.size();

                //恢复人才更新状态、操作记录
                this.dealRestoreTalentPoolResult(view, restoreResult, totalCount, notExistsIds, null, talentPoolIdList, candidateIdList, allocatedTPId);
                // The cache is refreshed after the result handler has removed records from the
                // allocated pool, so the pools read back from the database already reflect that
                // removal.
                this.updateCache(view,candidateIdList);
                view.updateView();
            });
        }
    }

    public void selectPositionTalentPoolTaskCloseCallBack(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        Object taskInfoStr = ((Map) closedCallBackEvent.getReturnData()).get("taskinfo");

        if (null != taskInfoStr && HRStringUtils.isNotEmpty(taskInfoStr.toString())) {
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr.toString(), TaskInfo.class);
            Optional.ofNullable(taskInfo.getData()).ifPresent(data -> {
                Map<String, String> dataMap = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
                String selectPositionData = dataMap.get("data");
                TalentPoolFallMessage talentPoolFallMessage = SerializationUtils.fromJsonString(selectPositionData, TalentPoolFallMessage.class);

                // A true flag means overall success. Otherwise the title alone becomes an error
                // toast when there is no detail text, or a result form shows the title and detail
                // together.
                if (talentPoolFallMessage.getFlag()) {
                    view.showSuccessNotification(talentPoolFallMessage.getTitleMsg());
                } else {
                    if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
                        view.showErrorNotification(talentPoolFallMessage.getTitleMsg());
                    } else {
                        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(talentPoolFallMessage.getTitleMsg()
                                , talentPoolFallMessage.getErrorMsgTotal(), false);
                        view.showForm(formShowParameter);
                    }
                }

                // Candidate ids come from the page cache key "candidateidswithrights", not from
                // the task data. When that entry is empty, the lambda returns, leaving both the
                // cache and the view untouched.
                String candidateIdsWithRightsStr = view.getPageCache().get("candidateidswithrights");
                if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
                    return;
                }
                List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);

                // getInstance() returns this same shared instance.
                getInstance().updateCache(view,candidateIds);
                view.updateView();
            });
        }
    }

    public void removeTalentPoolTaskCloseCallBack(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        Object taskInfoForRestore = ((Map) closedCallBackEvent.getReturnData()).get("taskinfo");

        if (null != taskInfoForRestore && HRStringUtils.isNotEmpty(taskInfoForRestore.toString())) {
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoForRestore.toString(), TaskInfo.class);
            Optional.ofNullable(taskInfo.getData()).ifPresent(data -> {
                Map<String, String> dataMap = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
                // A missing value, or anything other than "true", counts as failure: a failure
                // toast is shown, and neither the records nor the cache are processed.
                boolean batchResult = dataMap.get("removetalent") != null && Boolean.parseBoolean(dataMap.get("removetalent"));
                if (!batchResult) {
                    TalentListFunService.showPageNotification(view, false, "removetalent");
                } else {

                    String candidateIdListStr = dataMap.get("candidateIdList");
                    String talentPoolIdListStr = dataMap.get("talentPoolIdList");
                    String notExistsIdsStr = dataMap.get("notExistsIds");
                    // A missing allocatedTPId falls back to
                    // TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, unlike the restore path, which
                    // requires it.
                    Long allocatedTPId = dataMap.get("allocatedTPId") == null ? TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED :
                            Long.parseLong(dataMap.get("allocatedTPId"));

                    // Missing counters default to 0. With both at 0, removeRecord computes
                    // errorCount equal to totalCount, so any non-empty batch is reported as
                    // failed.
                    int removeIgnoreNum = dataMap.get("removeIgnoreNum") == null ? 0 : Integer.parseInt(dataMap.get("removeIgnoreNum"));
                    int removeSize = dataMap.get("removeSize") == null ? 0 : Integer.parseInt(dataMap.get("removeSize"));
                    List<Long> candidateIdList = SerializationUtils.fromJsonString(candidateIdListStr, ArrayList.class);
                    List<Long> talentPoolIdList = SerializationUtils.fromJsonString(talentPoolIdListStr, ArrayList.class);

                    List<Long> notExistsIds;
                    if (null == notExistsIdsStr) {
                        notExistsIds = new ArrayList<>();
                    } else {
                        notExistsIds = SerializationUtils.fromJsonString(notExistsIdsStr, ArrayList.class);
                    }
                    // Same pair count as in the restore path, e.g. 3 candidates in 1 pool give 3.
                    int totalCount = candidateIdList.size() * talentPoolIdList.size();
                    this.removeRecord(view, talentPoolIdList, candidateIdList, totalCount, notExistsIds, allocatedTPId, removeIgnoreNum, removeSize);

                    updateCache(view,candidateIdList);
                    view.updateView();
                }
            });
        }
    }


    /**
     * 恢复人才库时显示提示信息
     */
    private void showReserveRecordMessage(IFormView formView, DynamicObject[] reserveDtArrays, OperationResult operationResult,
                                          List<Long> talentPoolIds, List<Long> notExistsIds, List<Long> candidateIds) {
        // The helper's map supplies "titleMsg" and "errorMsgTotal" for the result form; an empty
        // map means nothing is shown.
        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessageTalentPool(reserveDtArrays, operationResult, talentPoolIds, notExistsIds, candidateIds);
        if (returnMap.isEmpty()) {
            return;
        } else {
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg")
                    , returnMap.get("errorMsgTotal"), false);
            formView.showForm(formShowParameter);
        }
    }

    /**
     * 移除人才时显示提示信息
     */
    private void removeShow(IFormView formView, int removeSize, List<Long> notExistsIds, List<Long> candidateIds, int totalCount, int removeIgnoreNum) {
        // Same pattern as showReserveRecordMessage, with the text built from the removal counts.
        Map<String, String> returnMap = TalentListFunService.showRemoveTalentPoolMessage(removeSize, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
        if (returnMap.isEmpty()) {
            return;
        } else {
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg")
                    , returnMap.get("errorMsgTotal"), false);
            formView.showForm(formShowParameter);
        }
    }

    /**
     * 后台任务中恢复、添加等操作后需要更新缓存中候选人当前人才库
     */
    public void updateCache(IFormView formView, List<Long> ids){
        // Loads the id and the multi-select talentpool field of each requested candidate from
        // tsirm_stdrsm.
        final List<DynamicObject> stdList = TsrbsHelper.selectByFilter("id,talentpool.fbasedataid", new QFilter[]{new QFilter("id", "in", ids)}, "tsirm_stdrsm");
        // 从缓存中获取候选人当前人才库，key候选人id，value候选人所在人才库
        Map<Long,List<Long>> currentReserveMap = SerializationUtils.deSerializeFromBase64(formView.getPageCache().get("currentNodeId"));
        // With no rows found the method returns before writing, so the existing cache entry stays
        // as it was.
        if(org.apache.commons.collections.CollectionUtils.isEmpty(stdList)) {
            return;
        }
        // 从数据库中查出候选人当前人才库
        final Map<Long,List<Long>> stdReserveMap = Maps.newHashMapWithExpectedSize(stdList.size());
        // When no cache entry exists yet, a new map is started, so the write below always has a
        // map to store.
        if (currentReserveMap == null) {
            currentReserveMap = Maps.newHashMapWithExpectedSize(stdList.size());
        }
        // Collectors.toMap throws IllegalStateException on a duplicate id. Each row's pool
        // collection becomes the list of its fbasedataid ids.
        stdList.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),dynamicObject -> dynamicObject.getDynamicObjectCollection("talentpool")))
                .forEach((stdId,dynamicObjectCollection) -> stdReserveMap.put(stdId, (dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()))));

        Map<Long, List<Long>> finalCurrentReserveMap = currentReserveMap;
        // Iterates the requested ids rather than the rows found, so an id with no row is stored
        // with a null value, overwriting any earlier entry. E.g. ids [1, 2] with only 1 found puts
        // 2 → null.
        ids.forEach(stdRsmId -> {
            final List<Long> dbCurrentTalentPoolList = stdReserveMap.get(stdRsmId);
            finalCurrentReserveMap.put(stdRsmId,dbCurrentTalentPoolList);
        });
        // Read-modify-write of the whole map: entries for candidates not in ids keep their
        // previous pools.
        formView.getPageCache().put("currentNodeId",SerializationUtils.serializeToBase64(finalCurrentReserveMap));
    }
}
