package kd.tsc.tsirm.common.constants.position;

/**
 * 招聘职位常量
 */
public class PositionConstants {

    /** Whether the position form shows its recruitment demand tab (recplan) before the basic information. */
    public static final boolean IS_SHOW_RECRUITDEMAND = false;

    private PositionConstants() {
    }
}
