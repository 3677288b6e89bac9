/*
 * Shares candidates with users by sending in scene 1230 to receiver type 1030, addressed to the
 * users picked in the recipients page's mulbasedatafield rather than to the candidates; send still
 * fills candidates with their names.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;

/**
 * 分享: the candidates are shared with users (the recipients page's share recipients); the message goes to
 * those users, naming the candidates (${candidates}).
 */
public class ShareSendMessage extends AbstractSendMessage {

    private static final long serialVersionUID = 1L;

    @Override
    protected String[] sceneAndReceiverType() {
        return new String[]{"1230", "1030"};
    }

    @Override
    protected List<Map<String, Object>> receivers(IFormView recipientsView, List<Recipient> candidates, Map<String, Object> params) {
        // The template params name bos_user as the entity of the receivers, matching the user keys
        // given as bizobj below.
        params.put("bizentity", "bos_user");
        DynamicObjectCollection users = (DynamicObjectCollection) recipientsView.getModel().getValue("mulbasedatafield");
        return users.stream().map(row -> {
            DynamicObject user = row.getDynamicObject("fbasedataid");
            // Each receiver is the user's primary key and name, in an immutable map.
            return Map.<String, Object>of("bizobj", user.getPkValue(), "name", user.getString("name"));
        }).collect(Collectors.toList());
    }
}
