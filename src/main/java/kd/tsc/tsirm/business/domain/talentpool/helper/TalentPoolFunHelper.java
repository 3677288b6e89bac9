package kd.tsc.tsirm.business.domain.talentpool.helper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 人才库储备记录查询
 */
public class TalentPoolFunHelper {

    private static final String RESERVE = "tsirm_reservere";

    private TalentPoolFunHelper() {
    }

    /** The pools the candidates are held in. */
    public static Set<Long> queryTalentPoolIds(List<Long> candidateIds) {
        return QueryServiceHelper.query(RESERVE, "talentpool.id", new QFilter[]{new QFilter("stdrsm.id", "in", candidateIds)})
                .stream().map(row -> row.getLong("talentpool.id")).collect(Collectors.toSet());
    }

    /** The candidates held in no pool. */
    public static List<Long> queryCandidateReserve(List<Long> candidateIds) {
        Set<Long> held = QueryServiceHelper.query(RESERVE, "stdrsm.id", new QFilter[]{new QFilter("stdrsm.id", "in", candidateIds)})
                .stream().map(row -> row.getLong("stdrsm.id")).collect(Collectors.toSet());
        return candidateIds.stream().filter(id -> !held.contains(id)).distinct().collect(Collectors.toList());
    }

    /** The reserve records of the candidates in the pools: ids of both and the given fields. */
    public static DynamicObject[] queryReserve(String selectFields, List<Long> talentPoolIds, List<Long> candidateIds) {
        QFilter filter = new QFilter("talentpool.id", "in", talentPoolIds).and(new QFilter("stdrsm.id", "in", candidateIds));
        return QueryServiceHelper.query(RESERVE, "id,stdrsm.id,talentpool.id," + selectFields, new QFilter[]{filter})
                .toArray(new DynamicObject[0]);
    }

    /** The candidate's name and number, or null when the resume is gone. */
    public static DynamicObject queryCandidateNumber(String candidateId) {
        return QueryServiceHelper.queryOne("tsirm_stdrsm", "id,fullname,number",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(candidateId))});
    }
}
