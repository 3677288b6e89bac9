package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

/**
 * 人才库操作记录: one record on the candidate's resume for each pool it was stored into.
 */
public class TalentPoolOperateRecordService {

    private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();

    /** The entity of the resumes' operation records. */
    private static final String OP_RECORD = "tsirm_stdrsmoprecord";

    public static TalentPoolOperateRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * Records each reserve row (stdrsm and talentpool readable on it) whose candidate is now held
     * in that pool; rows the save refused leave no record.
     */
    public void reserveOpRecord(DynamicObject[] reserveRows, OperationResult operationResult) {
        List<DynamicObject> records = new ArrayList<>(reserveRows.length);
        Date now = new Date();
        Set<String> held = TalentListFunService.heldPairs(
                Arrays.stream(reserveRows).map(row -> row.getLong("talentpool.id")).collect(Collectors.toList()),
                Arrays.stream(reserveRows).map(row -> row.getLong("stdrsm.id")).collect(Collectors.toList()));
        for (DynamicObject row : reserveRows) {
            long stdRsmId = row.getLong("stdrsm.id");
            if (!held.contains(row.getLong("talentpool.id") + "/" + stdRsmId)) {
                continue;
            }
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(OP_RECORD);
            record.set("stdrsm", stdRsmId);
            record.set("optype", "reserve");
            record.set("content", ResManager.loadKDString("储备到人才库：{0}", "TalentPoolOperateRecordService_0",
                    "tsc-tsirm-business", row.getString("talentpool.name")));
            record.set("operator", RequestContext.get().getCurrUserId());
            record.set("optime", now);
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
