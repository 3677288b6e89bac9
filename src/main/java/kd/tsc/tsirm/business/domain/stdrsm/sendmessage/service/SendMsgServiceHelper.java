package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 发消息的数据查询
 */
public class SendMsgServiceHelper {

    private static final SendMsgServiceHelper INSTANCE = new SendMsgServiceHelper();

    public static SendMsgServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The position's flat row (id, name, number), or null (also for no id). */
    public DynamicObject queryPositionById(Long positionId) {
        if (positionId == null) {
            return null;
        }
        return QueryServiceHelper.queryOne("tsirm_position", "id,name,number", new QFilter[]{new QFilter("id", "=", positionId)});
    }
}
