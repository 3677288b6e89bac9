// Stand-in for the recruitment services' result of saving a candidate's application file for a resume.
package kd.tsc.tsrbs.business.domain.rsm.entity;

public class SaveCandidateResult {

    private final boolean success;
    private final Long rsmId;
    private final String message;

    public SaveCandidateResult(boolean success, Long rsmId, String message) {
        this.success = success;
        this.rsmId = rsmId;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public String getMessage() {
        return message;
    }
}
