package kd.tsc.tsirm.common.constants.appfile;

/**
 * 投递档案常量
 */
public class AppFileConstants {

    /** The filestatus of an application file that has expired: no longer offered for choosing. */
    public static final String APP_FILE_STATUS_EXPIRED = "C";

    private AppFileConstants() {
    }
}
