// Stand-in for the recruitment base data's message template form (tsirm_cfgmsgintegrate): the scene's template, sent on "sendmessage".
package kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

/**
 * Opened with custom params msgSceneType (a CfgMsgScenes id) and, optionally, msgReceiverType (a CfgMsgRecvType id)
 * and interviewerai, it shows the first tsrbd_cfgmsgtemplate row of that scene (and receiver type): its channels,
 * mail subject, mail text and SMS text. "sendmessage" sends those texts to each map of custom param receiver_list on
 * each chosen channel it has an address for, ${name} filled from the receiver's map, else from the custom params.
 */
public class CfgMsgIntegratePlugin extends AbstractFormPlugin {

    private static final String TEMPLATE_ENTITY = "tsrbd_cfgmsgtemplate";
    private static final String SEND = "sendmessage";
    private static final String[] TEXTS = {"msgchannellist", "emailtheme", "richcontent_tag", "smstemplate"};
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)}");

    /** The messages checked before the send, recorded after it. */
    private final List<MessageInfo> pending = new ArrayList<>();

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        QFilter filter = new QFilter("scene", "=", parameter.getCustomParam("msgSceneType"));
        Object receiverType = parameter.getCustomParam("msgReceiverType");
        if (receiverType != null) {
            filter = filter.and("receivertype", "=", receiverType);
        }
        DynamicObject[] templates = BusinessDataServiceHelper.load(TEMPLATE_ENTITY, "id", filter.toArray());
        getModel().beginInit();
        getModel().setValue("interviewerai", "true".equals(Objects.toString(parameter.getCustomParam("interviewerai"))));
        if (templates.length > 0) {
            getModel().setValue("msgtemplate", templates[0]);
            fill(templates[0]);
        }
        getModel().endInit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("msgtemplate".equals(e.getProperty().getName()) && getModel().getValue("msgtemplate") != null) {
            fill((DynamicObject) getModel().getValue("msgtemplate"));
        }
    }

    private void fill(DynamicObject template) {
        for (String field : TEXTS) {
            getModel().setValue(field, template.get(field));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (SEND.equals(((FormOperate) args.getSource()).getOperateKey())) {
            pending.clear();
            String error = prepare();
            if (error != null) {
                pending.clear();
                args.setCancel(true);
                args.setCancelMessage(error);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (SEND.equals(args.getOperateKey())) {
            pending.forEach(message -> args.getOperationResult().getSuccessPkIds().add(MessageCenterServiceHelper.sendMessage(message)));
            pending.clear();
        }
    }

    /** One message per receiver and chosen channel the receiver has an address for, in pending; else why none can be sent. */
    private String prepare() {
        if (CfgMsgFormService.validMsgChannel(getView())) {
            return ResManager.loadKDString("请按要求填写“通知方式”。", "CfgMsgIntegratePlugin_0", "tsc-tsrbd-formplugin");
        }
        if (CfgMsgFormService.validEmailthemeIsEmpty(getView())) {
            return ResManager.loadKDString("请按要求填写“邮件主题”。", "CfgMsgIntegratePlugin_1", "tsc-tsrbd-formplugin");
        }
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> receivers = (List<Map<String, Object>>) params.get("receiver_list");
        if (receivers == null || receivers.isEmpty()) {
            return ResManager.loadKDString("没有需要通知的收件人。", "CfgMsgIntegratePlugin_2", "tsc-tsrbd-formplugin");
        }
        Object bizEntity = params.get("bizentity");
        for (Map<String, Object> receiver : receivers) {
            DynamicObject bizObj = bizEntity == null || receiver.get("bizobj") == null ? null
                : BusinessDataServiceHelper.loadSingle(receiver.get("bizobj"), bizEntity.toString());
            for (CfmMsgChannel channel : CfmMsgChannel.values()) {
                if (!CfgMsgFormService.hasChannel(getView(), channel)) {
                    continue;
                }
                boolean mail = channel == CfmMsgChannel.EMAIL;
                String addressKey = mail ? "email" : "phone";
                Object address = receiver.containsKey(addressKey) || bizObj == null ? receiver.get(addressKey) : bizObj.get(addressKey);
                if (address == null || address.toString().isBlank()) {
                    continue;
                }
                MessageInfo message = new MessageInfo();
                if (mail) {
                    message.setMessageTitle(new LocaleString(text("emailtheme", receiver, params)));
                }
                message.setMessageContent(new LocaleString(text(mail ? "richcontent_tag" : "smstemplate", receiver, params)));
                message.setNotifyType(mail ? MessageChannels.EMAIL.getNumber() : MessageChannels.SMS.getNumber());
                message.setParams(Collections.<String, Object>singletonMap(addressKey, Collections.singletonList(address.toString())));
                pending.add(message);
            }
        }
        return null;
    }

    /** The field's text with each ${name} the receiver or the custom params give a value filled. */
    private String text(String field, Map<String, Object> receiver, Map<String, Object> params) {
        Matcher matcher = VARIABLE.matcher(Objects.toString(getModel().getValue(field), ""));
        StringBuilder filled = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            Object value = receiver.containsKey(name) ? receiver.get(name) : params.get(name);
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }
}
