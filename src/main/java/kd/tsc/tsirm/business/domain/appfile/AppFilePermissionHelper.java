package kd.tsc.tsirm.business.domain.appfile;

import java.util.List;

/**
 * 投递档案交付范围.
 */
public class AppFilePermissionHelper {

    private AppFilePermissionHelper() {
    }

    /** Whether every one of the files is still in the current user's own charge. */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        throw new UnsupportedOperationException("stage B");
    }
}
