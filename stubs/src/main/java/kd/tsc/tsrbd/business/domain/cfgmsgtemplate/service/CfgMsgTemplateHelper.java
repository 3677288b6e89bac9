// Stand-in for the recruitment base data's message template helper: whether message channels are enabled.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CfgMsgTemplateHelper {

    /** Each channel's enable state, from its base data row (tsrbd_msgchannel, enable "1"); a channel with no row is off. */
    public static Map<Long, Boolean> batchQueryChannelEnable(List<Long> channelIds) {
        Map<Long, Boolean> enable = new LinkedHashMap<>();
        channelIds.forEach(id -> enable.put(id, false));
        for (DynamicObject row : QueryServiceHelper.query("tsrbd_msgchannel", "id,enable", new QFilter[]{new QFilter("id", "in", channelIds)})) {
            enable.put(row.getLong("id"), "1".equals(row.getString("enable")));
        }
        return enable;
    }
}
