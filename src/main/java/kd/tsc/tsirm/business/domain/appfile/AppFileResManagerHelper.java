package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 投递档案提示文本.
 */
public class AppFileResManagerHelper {

    private AppFileResManagerHelper() {
    }

    /** The tip for a file whose status refuses an operation; its %s are the candidate, the status and the operation. */
    public static String getFileStatusErrorTip() {
        return ResManager.loadKDString("%s处于%s状态，无法进行“%s”。", "AppFileResManagerHelper_0", "tsc-tsirm-business");
    }
}
