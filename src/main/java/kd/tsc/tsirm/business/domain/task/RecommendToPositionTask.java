/*
 * Reads candidateIdList and positionIdList from the task params, saves application files for those
 * candidates and positions through TalentListFunService, and returns the outcome as JSON under the
 * single key data.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.schedule.api.Task;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

/**
 * 推荐到职位任务: recommends the candidates to the positions and hands the outcome to
 * TalentPoolService.selectPositionTalentPoolTaskCloseCallBack.
 */
public class RecommendToPositionTask implements Task {

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // Capacity 2 suits the one entry this map ever holds.
        Map<String, Object> data = new HashMap<>(2);
        data.put("data", SerializationUtils.toJsonString(TalentListFunService.saveAppFile(
                (List<Long>) params.get("candidateIdList"), (List<Long>) params.get("positionIdList"))));
        return data;
    }
}
