package kd.tsc.tsirm.common.constants.appfile;

/**
 * 投递档案流程锁状态: the lockstatus of a tsirm_appfileflowlock row. A gray lock is a workflow that holds the
 * file suspended; a lock is a file reserved by its locker.
 */
public enum AppFileFlowLockStatusEnum {
    LOCK("1"),
    GRAY_LOCK("2");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
