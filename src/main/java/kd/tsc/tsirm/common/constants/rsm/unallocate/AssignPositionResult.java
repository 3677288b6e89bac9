package kd.tsc.tsirm.common.constants.rsm.unallocate;

/**
 * The failure of assigning one application resume to a position.
 */
public class AssignPositionResult {

    private final long rsmID;
    private final String message;

    public AssignPositionResult(long rsmID, String message) {
        this.rsmID = rsmID;
        this.message = message;
    }

    public long getRsmID() {
        return rsmID;
    }

    public String getMessage() {
        return message;
    }
}
