// Stand-in for the recruitment base data's message template constants.
package kd.tsc.tsrbd.common.constants;

public class CfgMsgTemplateConstants {

    /** The message template form embedded where a message is sent: template, channels, subject and texts. */
    public static final String MSG_TEMPLATE_INTEGRATE = "tsirm_cfgmsgintegrate";
}
