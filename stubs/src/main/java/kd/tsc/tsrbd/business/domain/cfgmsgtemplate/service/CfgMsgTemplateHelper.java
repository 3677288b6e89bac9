// Stand-in for the recruitment base data's message template helper: the message channels' state, from tsrbd_msgchannel rows.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CfgMsgTemplateHelper {

    /** The message channels (id, name, number, enable "1" or "0"), preset in data/msgchannel.json. */
    public static final String CHANNEL_ENTITY = "tsrbd_msgchannel";

    /** {channel id: enabled} for the channels of those ids; unknown ids are absent. */
    public static Map<Long, Boolean> batchQueryChannelEnable(List<Long> channelIds) {
        Map<Long, Boolean> enable = new HashMap<>();
        QueryServiceHelper.query(CHANNEL_ENTITY, "id,enable", new QFilter("id", "in", channelIds).toArray())
            .forEach(row -> enable.put(row.getLong("id"), "1".equals(row.getString("enable"))));
        return enable;
    }
}
