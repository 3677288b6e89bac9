/*
 * Picks the way of sending for a scene: share and invite-delivery have their own classes, and
 * every other scene goes to CandidateSendMessage, which is given the scene.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 发消息场景工厂: the way of sending of each scene.
 */
public class SendMessageFactory {

    private SendMessageFactory() {
    }

    public static ISendMessage createMsgScene(MsgSceneEnum scene) {
        switch (scene) {
            case SHARE:
                return new ShareSendMessage();
            case INVITE_DELIVERY:
                return new InviteDeliverySendMessage();
            default:
                return new CandidateSendMessage(scene);
        }
    }
}
