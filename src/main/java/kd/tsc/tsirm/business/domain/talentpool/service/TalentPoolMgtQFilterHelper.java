package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;

/**
 * 人才库管理过滤条件
 */
public class TalentPoolMgtQFilterHelper {

    private TalentPoolMgtQFilterHelper() {
    }

    /**
     * The enabled pools of the type (private ones: the current user's) to hang in the tree: below
     * the dto's node when that is a pool, else all of them.
     */
    public static QFilter getSubQFilter(TPMTreeDto treeDto, String poolType) {
        QFilter filter = new QFilter("pooltype", "=", poolType).and(new QFilter("enable", "=", "1"));
        if ("B".equals(poolType)) {
            filter.and(new QFilter("creator.id", "=", RequestContext.get().getCurrUserId()));
        }
        if (treeDto.getTreeNode() != null && treeDto.getTreeNode().getId().matches("\\d+")) {
            DynamicObject[] pool = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(treeDto.getTreeNode().getId()));
            if (pool.length > 0) {
                filter.and(new QFilter("longnumber", "like", pool[0].getString("longnumber") + "!%"));
            }
        }
        return filter;
    }

    /** The recruitment types a pool may be filtered by: the enabled ones when asked. */
    public static QFilter getRecrutypQFilter(String pageParam, boolean onlyEnable) {
        return onlyEnable ? new QFilter("enable", "=", "1") : new QFilter("id", "is not null", null);
    }

    public static QFilter getQFilterByID(Long id) {
        return new QFilter("id", "=", id);
    }
}
