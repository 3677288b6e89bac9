package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * The outcome of an interview check: passed, or not with the reason to show.
 */
public class IntvCheckResultEntity {

    private boolean checkResult;
    private String checkMessage;

    public IntvCheckResultEntity(boolean checkResult, String checkMessage) {
        this.checkResult = checkResult;
        this.checkMessage = checkMessage;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }
}
