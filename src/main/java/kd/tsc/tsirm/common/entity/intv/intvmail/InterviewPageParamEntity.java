package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * The message panel of one receiver type on the interview arrangement page: its fold spans, its container, the
 * message form shown in it, and whether the receiver is notified.
 */
public class InterviewPageParamEntity {

    /** The span shown while the panel is folded. */
    private String flexUnflod;
    /** The span shown while the panel is unfolded. */
    private String flexCollapse;
    /** The container the message form is shown in. */
    private String targetKey;
    /** The receiver type (a CfgMsgRecvType id). */
    private String msgReceiverTypeId;
    /** The page id of the message form shown, if any. */
    private String msgPageId;
    private Boolean noticeFalge;
    /** The message scene (a CfgMsgScenes id). */
    private String cfgMsgScenes;
    private Boolean flodFlag;

    public InterviewPageParamEntity() {
    }

    public InterviewPageParamEntity(String prefix, String msgReceiverTypeId) {
        this.flexUnflod = prefix + "flexanspan";
        this.flexCollapse = prefix + "flexupspan";
        this.targetKey = "flexmsg" + prefix;
        this.msgReceiverTypeId = msgReceiverTypeId;
    }

    public String getFlexUnflod() {
        return flexUnflod;
    }

    public void setFlexUnflod(String flexUnflod) {
        this.flexUnflod = flexUnflod;
    }

    public String getFlexCollapse() {
        return flexCollapse;
    }

    public void setFlexCollapse(String flexCollapse) {
        this.flexCollapse = flexCollapse;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getMsgReceiverTypeId() {
        return msgReceiverTypeId;
    }

    public void setMsgReceiverTypeId(String msgReceiverTypeId) {
        this.msgReceiverTypeId = msgReceiverTypeId;
    }

    public String getMsgPageId() {
        return msgPageId;
    }

    public void setMsgPageId(String msgPageId) {
        this.msgPageId = msgPageId;
    }

    public Boolean getNoticeFalge() {
        return noticeFalge;
    }

    public InterviewPageParamEntity setNoticeFalge(Boolean noticeFalge) {
        this.noticeFalge = noticeFalge;
        return this;
    }

    public String getCfgMsgScenes() {
        return cfgMsgScenes;
    }

    public InterviewPageParamEntity setCfgMsgScenes(String cfgMsgScenes) {
        this.cfgMsgScenes = cfgMsgScenes;
        return this;
    }

    public Boolean getFlodFlag() {
        return flodFlag;
    }

    public void setFlodFlag(Boolean flodFlag) {
        this.flodFlag = flodFlag;
    }
}
