/*
 * Builds reserve rows for the candidates in the given pools and, when any rows result, saves them
 * as tsirm_reservere and refreshes the candidates' standard resumes. The ids, the save result and
 * the passthrough params notExistsIds and allocatedTPId are returned as a map for the close
 * callback.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.schedule.api.Task;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

/**
 * 储备到人才库任务: stores the candidates into the pools, as a synchronous store does, and hands
 * the ids and the save's result to TalentPoolService.restoreTalentPoolTaskCloseCallBack.
 */
public class RestoreToTalentPoolTask implements Task {

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        List<Long> candidateIds = (List<Long>) params.get("candidateIdList");
        List<Long> talentPoolIds = (List<Long>) params.get("talentPoolList");
        DynamicObject[] reserveRows = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
        // Starts as success so that an empty batch reports success without saving anything.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if (reserveRows.length > 0) {
            OperateOption option = OperateOption.create();
            // The calling form's id travels to the save operation as the variable formId.
            option.setVariableValue("formId", (String) params.get("formId"));
            result = SaveServiceHelper.saveOperate("save", "tsirm_reservere", reserveRows, option);
            // Runs only after the save and only when rows were built, so resumes are refreshed
            // only for a batch that was saved.
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        }
        Map<String, Object> data = new HashMap<>(8);
        data.put("candidateIdList", SerializationUtils.toJsonString(candidateIds));
        data.put("talentPoolIdList", SerializationUtils.toJsonString(talentPoolIds));
        // Either the default success result or the save's own result, serialised whole.
        data.put("data", SerializationUtils.toJsonString(result));
        // Only copied when the caller sent it, so the key is absent otherwise.
        if (params.get("notExistsIds") != null) {
            data.put("notExistsIds", SerializationUtils.toJsonString(params.get("notExistsIds")));
        }
        data.put("allocatedTPId", params.get("allocatedTPId"));
        return data;
    }
}
