package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * The answer of one interview check.
 */
public class IntvCheckResultEntity {

    private final boolean checkResult;

    public IntvCheckResultEntity(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public boolean isCheckResult() {
        return checkResult;
    }
}
