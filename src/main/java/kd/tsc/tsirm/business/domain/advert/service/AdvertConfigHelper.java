package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 广告配置帮助类: what an advert's channel asks of it.
 */
public class AdvertConfigHelper {

    private AdvertConfigHelper() {
    }

    /** Whether changes to an advert of this channel go through an approval bill. */
    public static boolean needAuditByChannel(DynamicObject advert) {
        DynamicObject channel = advert.getDynamicObject("channel");
        DynamicObject stored = channel == null ? null
            : QueryServiceHelper.queryOne("tsirm_channel", "id,needaudit", new QFilter("id", "=", channel.getPkValue()).toArray());
        return stored != null && stored.getBoolean("needaudit");
    }
}
