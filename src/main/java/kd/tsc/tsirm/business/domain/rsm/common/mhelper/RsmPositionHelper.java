package kd.tsc.tsirm.business.domain.rsm.common.mhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应聘简历的职位查询
 */
public class RsmPositionHelper {

    private RsmPositionHelper() {
    }

    /** The position's flat row (id, name, number, positionstatus), or null. */
    public static DynamicObject queryOneById(long positionId) {
        return QueryServiceHelper.queryOne("tsirm_position", "id,name,number,positionstatus",
                new QFilter[]{new QFilter("id", "=", positionId)});
    }
}
