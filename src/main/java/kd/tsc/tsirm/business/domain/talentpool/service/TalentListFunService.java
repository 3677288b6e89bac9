/*
 * Stores candidates in talent pools, removes them, recommends them to positions, and builds the
 * count messages for these actions. Storing and removal work on the reserve entity. heldPairs keys
 * each pair as "poolId/stdRsmId", so pairs already held are skipped when storing and counted as
 * ignored when removing. livePools drops disabled or deleted pools. saveReserveRecord only builds
 * records: saveCandidate2UnClassFy saves them and then refreshes the resumes' talentpool field,
 * and removeReserveRecord does the same refresh after deleting. The message methods count one
 * outcome per pair of pool or position and candidate, so totals and failures line up.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;

/**
 * 人才库储备、移除与推荐
 */
public class TalentListFunService {

    private static final String RESERVE = "tsirm_reservere";
    private static final String POOL = "tsirm_talentpool";
    private static final String STDRSM = "tsirm_stdrsm";
    private static final String PROJECT = "tsc-tsirm-business";

    private TalentListFunService() {
    }

    /** "1, 2" -> [1, 2]. */
    public static List<Long> stringToLongList(String ids) {
        // Blank pieces, as from ",," or a trailing comma, are dropped; a piece that is not a
        // number makes Long.valueOf throw NumberFormatException.
        return Arrays.stream(ids.split(",")).map(String::trim).filter(id -> !id.isEmpty()).map(Long::valueOf)
                .collect(Collectors.toList());
    }

    /** The pairs of a pool and a candidate that are held already, as "poolId/stdRsmId". */
    public static Set<String> heldPairs(List<Long> talentPoolIds, List<Long> candidateIds) {
        // Both lists filter together, so only pairs built from the two lists come back; callers
        // must build their lookup keys in this exact format.
        QFilter filter = new QFilter("talentpool.id", "in", talentPoolIds).and(new QFilter("stdrsm.id", "in", candidateIds));
        return QueryServiceHelper.query(RESERVE, "talentpool.id,stdrsm.id", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("talentpool.id") + "/" + row.getLong("stdrsm.id")).collect(Collectors.toSet());
    }

    private static List<DynamicObject> livePools(List<Long> talentPoolIds) {
        // Ids of disabled or missing pools drop out here, so callers loop over fewer pools than
        // they passed.
        return Arrays.asList(BusinessDataServiceHelper.load(POOL, "id,name,number",
                new QFilter[]{new QFilter("id", "in", talentPoolIds).and(new QFilter("enable", "=", "1"))}));
    }

    private static DynamicObject newReserveRecord(DynamicObject pool, DynamicObject resume) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RESERVE);
        record.set("talentpool", pool);
        record.set("stdrsm", resume);
        record.set("createtime", new Date());
        return record;
    }

    /** New, unsaved reserve records for each live pool and candidate not held there yet. */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        // Held pairs are read once, so the nested loop needs no further queries.
        Set<String> held = heldPairs(talentPoolIds, candidateIds);
        // Missing resumes are not loaded, so their ids add no record, and an id listed twice still
        // yields one resume.
        DynamicObject[] resumes = BusinessDataServiceHelper.load(STDRSM, "id,fullname,number", new QFilter[]{new QFilter("id", "in", candidateIds)});
        List<DynamicObject> records = new ArrayList<>();
        // For pools [P1, P2] and candidates [C1, C2] with P1/C1 already held, this builds three
        // records: P1/C2, P2/C1 and P2/C2.
        for (DynamicObject pool : livePools(talentPoolIds)) {
            for (DynamicObject resume : resumes) {
                if (!held.contains(pool.getLong("id") + "/" + resume.getLong("id"))) {
                    records.add(newReserveRecord(pool, resume));
                }
            }
        }
        // The records are not saved; the caller must save them, as saveCandidate2UnClassFy does.
        return records.toArray(new DynamicObject[0]);
    }

    /** Deletes the candidates' records in the pools and updates their talentpool field; the deleted rows carry stdrsm_id. */
    public static DynamicObject[] removeReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        QFilter filter = new QFilter("talentpool.id", "in", talentPoolIds).and(new QFilter("stdrsm.id", "in", candidateIds));
        // The rows are read before the delete, so the result can still report which candidate left
        // which pool, under the aliases stdrsm_id and talentpool_id.
        DynamicObject[] removed = QueryServiceHelper.query(RESERVE, "id,stdrsm.id as stdrsm_id,talentpool.id as talentpool_id",
                new QFilter[]{filter}).toArray(new DynamicObject[0]);
        if (removed.length > 0) {
            DeleteServiceHelper.delete(RESERVE, new QFilter[]{new QFilter("id", "in",
                    Arrays.stream(removed).map(row -> row.getLong("id")).collect(Collectors.toList()))});
            // The field is refreshed for all given candidates, not only those removed; when
            // nothing is removed, both the delete and this update are skipped.
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        }
        return removed;
    }

    /** The pairs of a live pool and a candidate with nothing to remove: the candidate is not held there. */
    public static int getRemoveTalentPoolNum(List<Long> talentPoolIds, List<Long> candidateIds) {
        Set<String> held = heldPairs(talentPoolIds, candidateIds);
        int ignored = 0;
        for (DynamicObject pool : livePools(talentPoolIds)) {
            for (Long candidateId : candidateIds) {
                // Ids are counted as given, so a repeated id, or one whose resume is gone, counts
                // once per occurrence. For 2 live pools, 3 candidates and 4 held pairs, the result
                // is 2.
                ignored += held.contains(pool.getLong("id") + "/" + candidateId) ? 0 : 1;
            }
        }
        return ignored;
    }

    /** Holds one candidate in one pool, unless it is held there already or either is gone. */
    public static void saveOneReserveRecord(Long stdRsmId, Long talentPoolId) {
        saveCandidate2UnClassFy(Arrays.asList(stdRsmId), talentPoolId);
    }

    /** Holds the candidates in the (allocated) pool and updates their talentpool field. */
    public static void saveCandidate2UnClassFy(List<Long> candidateIds, Long talentPoolId) {
        DynamicObject[] records = saveReserveRecord(Arrays.asList(talentPoolId), candidateIds);
        // Nothing is written when every pair is already held or nothing is live.
        if (records.length > 0) {
            SaveServiceHelper.save(records);
            StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        }
    }

    public static void showPageNotification(IFormView view, boolean success, String action) {
        // Any action other than savetalent is reported as a removal.
        boolean save = "savetalent".equals(action);
        if (success) {
            view.showSuccessNotification(save ? ResManager.loadKDString("储备成功。", "TalentListFunService_0", PROJECT)
                    : ResManager.loadKDString("移除成功。", "TalentListFunService_1", PROJECT));
        } else {
            view.showErrorNotification(save ? ResManager.loadKDString("储备失败。", "TalentListFunService_2", PROJECT)
                    : ResManager.loadKDString("移除失败。", "TalentListFunService_3", PROJECT));
        }
    }

    private static Map<String, String> resultMessage(int total, List<String> errors) {
        Map<String, String> message = new HashMap<>(2);
        // When nothing failed, the result is an empty map, not null.
        if (errors.isEmpty()) {
            return message;
        }
        // Every pair that is not an error counts as a success: a total of 6 with 2 errors gives
        // 共6条数据，成功4条，失败2条.
        message.put("titleMsg", ResManager.loadKDString("共{0}条数据，成功{1}条，失败{2}条。", "TalentListFunService_4", PROJECT,
                total, total - errors.size(), errors.size()));
        message.put("errorMsgTotal", String.join("\n", errors));
        return message;
    }

    private static List<String> deletedPoolErrors(List<Long> notExistsIds, List<Long> candidateIds) {
        List<String> errors = new ArrayList<>();
        for (Long poolId : notExistsIds) {
            // Each missing pool gets one line per candidate, so the count stays per pair: 1
            // missing pool and 3 candidates give 3 identical lines.
            for (int i = 0; i < candidateIds.size(); i++) {
                errors.add(ResManager.loadKDString("人才库（{0}）已被删除或禁用。", "TalentListFunService_5", PROJECT, String.valueOf(poolId)));
            }
        }
        return errors;
    }

    /** The title and the failures of a store into pools (one per pair), or nothing when none failed. */
    public static Map<String, String> showReserveRecordMessageTalentPool(DynamicObject[] reserveRows, OperationResult operationResult,
                                                                       List<Long> talentPoolIds, List<Long> notExistsIds, List<Long> candidateIds) {
        List<String> errors = deletedPoolErrors(notExistsIds, candidateIds);
        // Errors from the save come after the deleted-pool lines, in their original order.
        operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).forEach(errors::add);
        // The total counts every requested pair, including those of pools that are gone.
        return resultMessage(talentPoolIds.size() * candidateIds.size(), errors);
    }

    /** The title and the failures of a removal from pools, or nothing when none failed. */
    public static Map<String, String> showRemoveTalentPoolMessage(int removeSize, List<Long> notExistsIds, List<Long> candidateIds,
                                                                 int totalCount, int removeIgnoreNum) {
        List<String> errors = deletedPoolErrors(notExistsIds, candidateIds);
        // Pairs that were neither removed nor ignored, and are not yet explained, get a generic
        // line. If the deleted-pool lines already reach that number, none is added. A total of 6
        // with 3 removed and 1 ignored needs 2 errors, so the title reads 成功4条.
        while (errors.size() < totalCount - removeSize - removeIgnoreNum) {
            errors.add(ResManager.loadKDString("移除失败。", "TalentListFunService_3", PROJECT));
        }
        return resultMessage(totalCount, errors);
    }

    /**
     * Recommends each candidate to each position: an application file in process per pair, unless
     * the position is not recruiting or the candidate is in its process already.
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
        DynamicObject[] resumes = BusinessDataServiceHelper.load(STDRSM, "id,fullname,number", new QFilter[]{new QFilter("id", "in", candidateIds)});
        DynamicObject[] positions = BusinessDataServiceHelper.load("tsirm_position", "id,name,positionstatus",
                new QFilter[]{new QFilter("id", "in", positionIds)});
        List<String> errors = new ArrayList<>();
        List<DynamicObject> appFiles = new ArrayList<>();
        // Pairs already in process are found in one query and keyed candidate first, as
        // "stdRsmId/positionId", the reverse of the heldPairs key order.
        QFilter inProcess = new QFilter("stdrsm.id", "in", candidateIds).and(new QFilter("position.id", "in", positionIds))
                .and(AppFileListHelper.getIsInProcessQFilter());
        Set<String> inProcessPairs = QueryServiceHelper.query("tsirm_appfile", "stdrsm.id,position.id", new QFilter[]{inProcess})
                .stream().map(row -> row.getLong("stdrsm.id") + "/" + row.getLong("position.id")).collect(Collectors.toSet());
        for (DynamicObject position : positions) {
            // Only statuses A and C count as recruiting; any other status fails every candidate
            // for that position.
            boolean recruiting = Arrays.asList("A", "C").contains(position.getString("positionstatus"));
            for (DynamicObject resume : resumes) {
                if (!recruiting) {
                    errors.add(ResManager.loadKDString("职位{0}不在招聘中，无法推荐{1}。", "TalentListFunService_6", PROJECT,
                            position.getString("name"), resume.getString("fullname")));
                } else if (inProcessPairs.contains(resume.getLong("id") + "/" + position.getLong("id"))) {
                    errors.add(ResManager.loadKDString("{0}已在职位{1}的招聘流程中。", "TalentListFunService_7", PROJECT,
                            resume.getString("fullname"), position.getString("name")));
                } else {
                    DynamicObject appFile = BusinessDataServiceHelper.newDynamicObject("tsirm_appfile");
                    appFile.set("name", resume.getString("fullname"));
                    appFile.set("stdrsm", resume);
                    appFile.set("position", position);
                    appFile.set("filestatus", "A");
                    appFile.set("createtime", new Date());
                    appFiles.add(appFile);
                }
            }
        }
        // A single call saves everything, which may be an empty array when no pair passed.
        SaveServiceHelper.save(appFiles.toArray(new DynamicObject[0]));
        // The total comes from the requested id lists, so pairs dropped because a resume or
        // position did not load get a generic line. For 2 candidates and 2 positions with one
        // resume gone, the loop sees only 2 pairs; if both succeed, 2 deleted lines are added and
        // the flag is false.
        int total = candidateIds.size() * positionIds.size();
        while (errors.size() < total - appFiles.size()) {
            errors.add(ResManager.loadKDString("所选职位或候选人已被删除。", "TalentListFunService_8", PROJECT));
        }
        TalentPoolFallMessage message = new TalentPoolFallMessage();
        message.setFlag(errors.isEmpty());
        if (errors.isEmpty()) {
            message.setTitleMsg(ResManager.loadKDString("推荐成功。", "TalentListFunService_9", PROJECT));
        } else if (total == 1) {
            message.setTitleMsg(errors.get(0));
        } else {
            message.setTitleMsg(resultMessage(total, errors).get("titleMsg"));
            message.setErrorMsgTotal(String.join("\n", errors));
        }
        return message;
    }
}
