package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案列表常量
 */
public class AppFileListConstants {

    /** The list filter key of the working-years combo, turned into real filters on workingyears. */
    public static final String KEY_WORKINGYEARSCOMBO = "workingyearscombo";
    /** The list's custom param naming the label columns the caller does not want shown. */
    public static final String KEY_UN_SHOW_LABEL = "unShowLabel";

    private AppFileListConstants() {
    }
}
