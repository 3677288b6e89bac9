/*
 * Removes the candidates' reserve rows from the given pools, then stores a departed-pool row for
 * each removed resume whose person is out of work, unless rootIdList names that pool. The counts,
 * the ids as JSON and the params allocatedTPId and notExistsIds go back in the result map, with
 * removetalent telling whether that second step ran.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.schedule.api.Task;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;

/**
 * 移除人才库任务: removes the candidates from the pools, as a synchronous removal does (a removed
 * candidate who has left goes to the departed allocated pool unless the tree starts there), and
 * hands the counts to TalentPoolService.removeTalentPoolTaskCloseCallBack.
 */
public class RemoveFromTalentPoolTask implements Task {

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        List<Long> candidateIds = (List<Long>) params.get("candidateIdList");
        List<Long> talentPoolIds = (List<Long>) params.get("talentPoolList");
        List<String> rootIdList = (List<String>) params.get("rootIdList");
        // Counted before removeReserveRecord runs; it is returned as removeIgnoreNum.
        int removeIgnoreNum = TalentListFunService.getRemoveTalentPoolNum(talentPoolIds, candidateIds);
        DynamicObject[] removed = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);
        // One resume id per removed row, so a resume removed from two pools appears twice.
        List<Long> stdRsmIds = Arrays.stream(removed).map(row -> row.getLong("stdrsm_id")).collect(Collectors.toList());
        DynamicObject[] stdRsms = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIds, "empid");
        Map<String, Object> data = new HashMap<>(8);
        // With no resume found only removetalent false is returned, without the ids or counts.
        if (stdRsms.length == 0) {
            data.put("removetalent", "false");
            return data;
        }
        // Duplicate resume ids keep their first empid.
        Map<Long, Long> empIdByStdRsm = Arrays.stream(stdRsms).collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getLong("empid"), (a, b) -> a));
        Map<Long, DynamicObject> employees = BizHRPIEmployeeService.getEmployeeStatus(
                Arrays.stream(stdRsms).map(row -> row.getLong("empid")).collect(Collectors.toList()));
        for (Long stdRsmId : stdRsmIds) {
            DynamicObject employee = employees.get(empIdByStdRsm.get(stdRsmId));
            // A resume with no employee found, or one whose labrelstatusprd_id is 1020, is treated
            // as out of work.
            boolean outOfWork = employee == null || employee.getLong("labrelstatusprd_id") == 1020L;
            // 1030 is DIMI_TP_ALLOCATED as text, so when the tree starts at the departed pool no
            // row is added back to it.
            if (outOfWork && !rootIdList.contains("1030")) {
                TalentListFunService.saveOneReserveRecord(stdRsmId, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        }
        data.put("removetalent", "true");
        data.put("candidateIdList", SerializationUtils.toJsonString(candidateIds));
        data.put("talentPoolIdList", SerializationUtils.toJsonString(talentPoolIds));
        if (params.get("notExistsIds") != null) {
            data.put("notExistsIds", SerializationUtils.toJsonString(params.get("notExistsIds")));
        }
        // Passed on as given, not serialised, unlike the id lists.
        data.put("allocatedTPId", params.get("allocatedTPId"));
        data.put("removeIgnoreNum", String.valueOf(removeIgnoreNum));
        // Removed rows, not candidates: two candidates each removed from two pools give 4.
        data.put("removeSize", String.valueOf(removed.length));
        return data;
    }
}
