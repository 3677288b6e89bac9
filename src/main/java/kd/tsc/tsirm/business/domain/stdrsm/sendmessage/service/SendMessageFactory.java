package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 发消息场景工厂
 */
public class SendMessageFactory {

    private SendMessageFactory() {
    }

    public static ISendMessage createMsgScene(MsgSceneEnum scene) {
        return null;
    }
}
