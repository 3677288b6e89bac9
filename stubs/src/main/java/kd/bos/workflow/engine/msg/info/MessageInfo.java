// Stand-in for the host's message: what was set on it, by lower-case field name, as MessageCenterServiceHelper records it.
package kd.bos.workflow.engine.msg.info;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> values() {
        return values;
    }

    public void setType(String type) {
        values.put("type", type);
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setContent(String content) {
        values.put("content", content);
    }

    public void setTag(String tag) {
        values.put("tag", tag);
    }

    public void setUserIds(List<Long> userIds) {
        values.put("userids", userIds);
    }

    public void setSenderId(Long senderId) {
        values.put("senderid", senderId);
    }

    public void setSenderName(String senderName) {
        values.put("sendername", senderName);
    }

    public void setContentUrl(String contentUrl) {
        values.put("contenturl", contentUrl);
    }

    public void setMessageTitle(LocaleString messageTitle) {
        values.put("messagetitle", messageTitle.getLocaleValue());
    }

    public void setMessageContent(LocaleString messageContent) {
        values.put("messagecontent", messageContent.getLocaleValue());
    }

    /** The channel's number, e.g. MessageChannels.EMAIL.getNumber(). */
    public void setNotifyType(String notifyType) {
        values.put("notifytype", notifyType);
    }

    /** The channel's parameters, e.g. "email": the list of addresses. */
    public void setParams(Map<String, Object> params) {
        values.put("params", params);
    }
}
