// Stand-in for the recruitment base data's checks of a message template form's fields (true: the check fails).
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import org.apache.commons.lang3.StringUtils;

import kd.bos.form.IFormView;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

public class CfgMsgFormService {

    /** No channel is chosen (msgchannellist empty). */
    public static boolean validMsgChannel(IFormView msgTplView) {
        Object channels = msgTplView.getModel().getValue("msgchannellist");
        return channels == null || StringUtils.strip(channels.toString(), ", ").isEmpty();
    }

    /** As validMsgChannel: no instant messaging channel is offered here, so any chosen channel will do. */
    public static boolean validMsgChannelContainsYZJ(IFormView msgTplView) {
        return validMsgChannel(msgTplView);
    }

    /** Mail is chosen and its subject (emailtheme) is blank. */
    public static boolean validEmailthemeIsEmpty(IFormView msgTplView) {
        Object theme = msgTplView.getModel().getValue("emailtheme");
        return hasChannel(msgTplView, CfmMsgChannel.EMAIL) && (theme == null || theme.toString().isBlank());
    }

    /** Whether the template form sends through this channel (its msgchannellist ",id,id," holds the id). */
    public static boolean hasChannel(IFormView msgTplView, CfmMsgChannel channel) {
        Object channels = msgTplView.getModel().getValue("msgchannellist");
        return channels != null && ("," + channels + ",").contains("," + channel.getChannelId() + ",");
    }
}
