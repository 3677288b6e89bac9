package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 通知、邀约: a message to the candidates themselves, from the scene's template.
 */
public class CandidateSendMessage extends AbstractSendMessage {

    private static final long serialVersionUID = 1L;

    private final MsgSceneEnum scene;

    public CandidateSendMessage(MsgSceneEnum scene) {
        this.scene = scene;
    }

    @Override
    protected String[] sceneAndReceiverType() {
        return new String[]{MsgSceneEnum.INVITE == scene ? "1220" : "1210", "1010"};
    }
}
