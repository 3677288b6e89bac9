package kd.tsc.tsirm.business.domain.talentpool.entity;

/**
 * The outcome of recommending candidates to positions: whether all went through, the title to
 * show, and the failures one per line (empty when there is no detail to show).
 */
public class TalentPoolFallMessage {

    private boolean flag;
    private String titleMsg;
    private String errorMsgTotal;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }

    public void setErrorMsgTotal(String errorMsgTotal) {
        this.errorMsgTotal = errorMsgTotal;
    }
}
