/*
 * Carries the pass or fail of one check, with a message only when the two-argument constructor
 * supplied one; otherwise getCheckMessage returns null.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * The answer of one interview check.
 */
public class IntvCheckResultEntity {

    /**
     * Final, so a result cannot change once built.
     */
    private final boolean checkResult;

    public IntvCheckResultEntity(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public boolean isCheckResult() {
        return checkResult;
    }
    private String checkMessage;

    public IntvCheckResultEntity(boolean checkResult, String checkMessage) {
        this.checkResult = checkResult;
        this.checkMessage = checkMessage;
    }

    public String getCheckMessage() {
        return checkMessage;
    }
}
