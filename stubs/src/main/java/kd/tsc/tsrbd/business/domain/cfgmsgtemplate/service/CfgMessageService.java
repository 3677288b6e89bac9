// Stand-in for the recruitment base data's message template service: the template form a page embeds, and its channels and variables.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

public class CfgMessageService {

    /** The page cache key under which a page keeps the page id of the template form it embeds. */
    public static final String MSG_TPL_PAGE_ID = "cache_msg_tpl_page_id";

    /** The template form embedded in view, or null. */
    public static IFormView getMsgTplView(IFormView view) {
        String pageId = view.getPageCache().get(MSG_TPL_PAGE_ID);
        return pageId == null ? null : view.getView(pageId);
    }

    public static FormShowParameter getMsgTplParameter(IFormView view) {
        IFormView msgTplView = getMsgTplView(view);
        return msgTplView == null ? null : msgTplView.getFormShowParameter();
    }

    /** Whether the template embedded in view sends through this channel (its msgchannellist ",id,id," holds the id). */
    public static boolean isSendChannelMsg(IFormView view, CfmMsgChannel channel) {
        IFormView msgTplView = getMsgTplView(view);
        return msgTplView != null && CfgMsgFormService.hasChannel(msgTplView, channel);
    }

    /** Gives the template's variables these values: they go to the template form's custom params, which a send reads. */
    public static void updateVariable(IFormView msgTplView, Map<String, Object> variables) {
        msgTplView.getFormShowParameter().getCustomParams().putAll(variables);
    }
}
