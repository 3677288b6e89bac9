package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 人才库管理
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /** The ids among these that name no enabled pool. */
    public List<Long> getNotExistsIds(List<Long> talentPoolIds) {
        Set<Long> live = QueryServiceHelper.query("tsirm_talentpool", "id",
                        new QFilter[]{new QFilter("id", "in", talentPoolIds).and(new QFilter("enable", "=", "1"))}).stream()
                .map(pool -> pool.getLong("id")).collect(Collectors.toSet());
        return talentPoolIds.stream().filter(id -> !live.contains(id)).collect(Collectors.toList());
    }
}
