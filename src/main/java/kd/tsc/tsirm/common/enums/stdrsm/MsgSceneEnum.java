/*
 * Ties each message scene's stored code, A to D, to the button that sends it, the form opened to
 * choose recipients, and two multilingual captions. NOTICE, INVITE and INVITE_DELIVERY share the
 * recipient captions. SHARE uses the share-candidate captions and its own form, so the texts a
 * page shows follow from the scene alone.
 */
package kd.tsc.tsirm.common.enums.stdrsm;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 标准简历发消息的场景: the detail's message buttons, each with its recipients form and texts. The candidate
 * panel's caption holds "(%s)" for the count.
 */
public enum MsgSceneEnum {

    /**
     * NOTICE and INVITE open the same recipients form, so only their code and button tell them
     * apart.
     */
    NOTICE("A", "btn_sendntfc", "tsirm_recipients",
            new MultiLangEnumBridge("收件人(%s)", "MsgSceneEnum_0", "tsc-tsirm-common"),
            new MultiLangEnumBridge("全部收件人", "MsgSceneEnum_1", "tsc-tsirm-common")),
    INVITE("B", "btn_invite", "tsirm_recipients",
            new MultiLangEnumBridge("收件人(%s)", "MsgSceneEnum_0", "tsc-tsirm-common"),
            new MultiLangEnumBridge("全部收件人", "MsgSceneEnum_1", "tsc-tsirm-common")),
    SHARE("C", "btn_share", "tsirm_recipients_share",
            new MultiLangEnumBridge("分享候选人(%s)", "MsgSceneEnum_2", "tsc-tsirm-common"),
            new MultiLangEnumBridge("全部分享候选人", "MsgSceneEnum_3", "tsc-tsirm-common")),
    INVITE_DELIVERY("D", "btn_invitedelivery", "tsirm_recipients_delivery",
            new MultiLangEnumBridge("收件人(%s)", "MsgSceneEnum_0", "tsc-tsirm-common"),
            new MultiLangEnumBridge("全部收件人", "MsgSceneEnum_1", "tsc-tsirm-common"));

    private final String value;
    private final String btnNum;
    private final String recipientFormId;
    private final MultiLangEnumBridge candidateFlexName;
    /**
     * Caption of the popup that lists all recipients, or all shared candidates for SHARE.
     */
    private final MultiLangEnumBridge popupPageName;

    MsgSceneEnum(String value, String btnNum, String recipientFormId, MultiLangEnumBridge candidateFlexName,
                 MultiLangEnumBridge popupPageName) {
        this.value = value;
        this.btnNum = btnNum;
        this.recipientFormId = recipientFormId;
        this.candidateFlexName = candidateFlexName;
        this.popupPageName = popupPageName;
    }

    /**
     * The scene's code, from A to D, and a different one for each constant.
     */
    public String getValue() {
        return value;
    }

    /** The detail's button that sends in this scene. */
    public String getBtnNum() {
        return btnNum;
    }

    /**
     * SHARE and INVITE_DELIVERY each have their own recipients form, while the other two share
     * tsirm_recipients.
     */
    public String getRecipientFormId() {
        return recipientFormId;
    }

    public MultiLangEnumBridge getCandidateFlexName() {
        return candidateFlexName;
    }

    public MultiLangEnumBridge getPopupPageName() {
        return popupPageName;
    }
}
