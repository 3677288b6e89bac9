package kd.tsc.tsirm.common.constants.appfile;

/**
 * The lock states of an application file held by a workflow (tsirm_appfileflowlock status).
 */
public enum AppFileFlowLockStatusEnum {
    /** A workflow that holds the file is suspended: nothing may be done to the file. */
    GRAY_LOCK("1");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
