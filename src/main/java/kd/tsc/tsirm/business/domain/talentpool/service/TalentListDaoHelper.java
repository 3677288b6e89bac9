package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 人才库列表数据读取
 */
public class TalentListDaoHelper {

    private static final TalentListDaoHelper INSTANCE = new TalentListDaoHelper();

    private static final String POOL = "tsirm_talentpool";

    public static TalentListDaoHelper getInstance() {
        return INSTANCE;
    }

    /** The pool of a tree node, or null when there is none (deleted, or not a pool). */
    public DynamicObject getTalentPool(String talentPoolId) {
        return BusinessDataServiceHelper.loadSingle(talentPoolId, POOL);
    }

    /** The pool and the pools below it; below a private pool, only its creator's. */
    public DynamicObject[] getSubTalentPool(String talentPoolId, DynamicObject talentPool, long creator) {
        QFilter filter = new QFilter("id", "=", Long.valueOf(talentPoolId))
                .or(new QFilter("longnumber", "like", talentPool.getString("longnumber") + "!%"));
        if ("B".equals(talentPool.getString("pooltype"))) {
            filter.and(new QFilter("creator.id", "=", creator));
        }
        return BusinessDataServiceHelper.load(POOL, "id,longnumber,pooltype,creator", new QFilter[]{filter});
    }

    /** The resume while it is in the given data status. */
    public DynamicObject[] getStdRsmStatusData(long stdRsmId, String dataStatus) {
        return BusinessDataServiceHelper.load("tsirm_stdrsm", "id,datastatus",
                new QFilter[]{new QFilter("id", "=", stdRsmId).and(new QFilter("datastatus", "=", dataStatus))});
    }
}
