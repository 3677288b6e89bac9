package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 发消息: a scene's way of sending, kept in the send-message page's cache between requests.
 */
public interface ISendMessage extends Serializable {

    /** The message template form's params for the scene. */
    Map<String, Object> setParam(IFormView sendMessageView);

    /** Sends to the page's recipients; true when the sending ran. */
    boolean send(IFormView sendMessageView);
}
