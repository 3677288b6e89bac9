/*
 * Runs a message-sending form that embeds a recipients page and a message-template page, checks
 * the input when Send is clicked, sends through a scene-specific sender and reports the result.
 * afterBindData calls loadPage, which opens both embedded pages and stores their page IDs and a
 * Base64 copy of the sender in the page cache; every later step finds the pages and the sender
 * through those keys. beforeItemClick runs the checks and cancels the click on any failure, so
 * itemClick sends only after all checks pass. The similar-candidate and result boxes come back
 * through closedCallBack. beforeClosed asks before discarding edits unless isConfirmClose has been
 * set by an explicit close path.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMessageFactory;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <h1>消息编辑页，负责暂存对象，控制是否显示退出确认</h1>
 * <h3>           发送逻辑的判断校验，发送消息&更新人才相关信息</h3>
 */
public class SendMessagePlugin extends HRDynamicFormBasePlugin {
    /**
     * 是否确认关闭
     */
    private boolean isConfirmClose = false;
    /**
     * 需要校验云之家的场景
     */
    public static final String NEED_CHECK_YZJ_SCENES = "ABC";
    /**
     * 需要校验email的场景
     */
    public static final String NEED_CHECK_EMAIL_SCENES = "BC";
    /**
     * Field key, on the recipients page model, of the share-recipient collection that scene C
     * requires to be non-empty.
     */
    private static final String SHARE_RECIPIENTS = "mulbasedatafield";

    /**
     * Registers the toolbar so that its item clicks reach beforeItemClick and itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Builds both embedded pages once data is bound, which fills the page-cache keys that all
     * other handlers read.
     */
    @Override
    public void afterBindData(EventObject e) {
        loadPage();
    }

    /**
     * Any check that fails cancels the click, so itemClick never sends. The similar-candidate
     * check runs last, cancels too and moves sending to its box callback.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The custom parameter must name a MsgSceneEnum constant; valueOf throws for an unknown or
        // missing value, and the check for the send button comes after this line.
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));

        if ("btn_send".equals(itemKey)) {
            // 操作栏消息的场景收件人为空的判断，基础图层框的判空不满足业务要求
            if (HRStringUtils.equals("C", msgSceneEnum.getValue())) {
                // The recipients page is found through the page ID that loadRecipientsPage cached
                // under this key.
                IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
                DynamicObjectCollection collection = (DynamicObjectCollection) recipientView.getModel().getValue(SHARE_RECIPIENTS);
                // An empty collection cancels the click and marks the field on the embedded page.
                // The method does not return here, so the channel checks below still run and may
                // add their own tips.
                if (collection.size() == 0) {
                    evt.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“分享收件人”。",
                            "SendMessagePlugin_10",
                            "tsc-tsirm-formplugin",
                            new Object[0]));
                    recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("值不能为空",
                            "SendMessagePlugin_11",
                            "tsc-tsirm-formplugin",
                            new Object[0]), SHARE_RECIPIENTS));
                    // Pushes the field tip, which was set on the child view, to the client.
                    this.getView().sendFormAction(recipientView);
                }
            }

            if (StringUtils.equals("D", msgSceneEnum.getValue())) { // D场景：添加职位、云之家、邮箱都做校验
                doCheckInviteDelivery(evt);
            } else { // 校验云之家
                // The scene value is looked up in the string "ABC", so scenes A, B and C check the
                // YZJ channel. A failure has already cancelled the event inside checkYZJ, so
                // returning skips the email and channel checks.
                if (NEED_CHECK_YZJ_SCENES.contains(msgSceneEnum.getValue()) && !checkYZJ(evt)) {
                    return;
                }
                // 校验邮箱
                if (NEED_CHECK_EMAIL_SCENES.contains(msgSceneEnum.getValue())) {
                    // Only scenes B and C reach this check. The result is not read here because
                    // checkEmail cancels the event itself when it fails.
                    checkEmail(evt);
                }
                // 校验通知方式是否被禁用
                checkChannelEnable(evt);
            }
        }
    }

    /**
     * 校验通知方式是否被禁用
     */
    private void checkChannelEnable(BeforeItemClickEvent evt) {
        // The selected channels are a comma-separated list of channel IDs, held on the template
        // page's data entity.
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        String msgChannelStr = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        // With no channel selected there is nothing to test, so the click is left as it is.
        if (null == msgChannelStr || msgChannelStr.isEmpty()) {
            return;
        }
        String[] msgChannels = msgChannelStr.split(",");
        // 通知渠道是否启用
        Map<Long, Boolean> channelEnableMap = Maps.newHashMapWithExpectedSize(1);
        if (msgChannels.length > 0) {
            // Empty pieces are dropped before parsing; for example ",12,13," becomes [12, 13]. Any
            // non-numeric piece would make parseLong throw.
            List<Long> msgChannelIdList = Arrays.stream(msgChannels).filter(msgChannel -> !msgChannel.isEmpty()).map(Long::parseLong).collect(Collectors.toList());
            channelEnableMap = CfgMsgTemplateHelper.batchQueryChannelEnable(msgChannelIdList);
        }
        StringBuilder disabledChannelNameSB = new StringBuilder();
        // Only channels that the batch query reports as disabled are named. The first name is
        // written bare and each later one is preceded by '、', so two disabled channels read "A、B".
        for (Map.Entry<Long, Boolean> entry : channelEnableMap.entrySet()) {
            Long channelId = entry.getKey();
            Boolean enable = entry.getValue();
            if (!enable) {
                String channelName = CfmMsgChannel.getNameByChannelId(channelId);
                if (disabledChannelNameSB.length() < 1) {
                    disabledChannelNameSB.append(channelName);
                    continue;
                }
                disabledChannelNameSB.append('、').append(channelName);
            }
        }
        if (disabledChannelNameSB.length() > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("通知方式{0}已禁用，请重新选择。",
                    "SendMessagePlugin_9",
                    "tsc-tsirm-formplugin",
                    new Object[]{disabledChannelNameSB.toString()}));
            // Cancelling here also stops doCheckInviteDelivery from going on to the
            // similar-candidate check.
            evt.setCancel(true);
        }
    }

    /**
     * 校验添加职位、云之家、邮箱以及相似的标准人才
     *
     * @param evt 前端点击事件
     */
    private void doCheckInviteDelivery(BeforeItemClickEvent evt) {
        // 校验添加职位必录、云之家、邮箱
        if (!checkFieldValue(evt)) {
            // checkFieldValue can fail on the position field without cancelling the event itself,
            // so the cancel is set here.
            evt.setCancel(true);
            return;
        }
        // 校验通知方式是否被禁用，启用时再校验相似标准人才
        checkChannelEnable(evt);
        // The similar-candidate query runs only when every earlier check has passed.
        if (!evt.isCancel()) {
            checkSimilar(evt);
        }
    }

    /**
     * 校验云之家是否必录
     *
     * @param evt 前端点击事件
     * @return 通过结果
     */
    private boolean checkYZJ(BeforeItemClickEvent evt) {
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        // 校验不通过时为true
        boolean validMsgChannel = CfgMsgFormService.validMsgChannelContainsYZJ(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。",
                    "SendMessagePlugin_12",
                    "tsc-tsirm-formplugin",
                    new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验email是否必录
     *
     * @param evt 前端点击事件
     * @return 通过结果
     */
    private boolean checkEmail(BeforeItemClickEvent evt) {
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        // 校验不通过时为true
        boolean validMsgChannel = CfgMsgFormService.validMsgChannel(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。",
                    "SendMessagePlugin_12",
                    "tsc-tsirm-formplugin",
                    new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验相似人才
     *
     * @param evt 前端点击事件
     */
    private void checkSimilar(BeforeItemClickEvent evt) {
        IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
        // The recipients are read as JSON from the recipients page's own cache, and each Recipient
        // ID is the ID of a standard resume.
        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        // 收件人对应的标准人才ID
        List<Long> stdRsmIdList = recipientList.stream().map(Recipient::getId).collect(Collectors.toList());

        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(stdRsmIdList);
        // The result maps one resume ID to the IDs it is similar to. An empty map means the click
        // goes through untouched.
        Map<Long, List<Long>> similarListEachOther = SimilarServiceHelper.querySimilarListEachOther(stdRsmIdList);
        String title = ResManager.loadKDString("以下为疑似候选人，发送后可能会造成重复邀请，是否继续发送？",
                "SendMessagePlugin_3",
                "tsc-tsirm-formplugin",
                new Object[0]);
        String msgDetailTitle = ResManager.loadKDString("互为疑似候选人",
                "SendMessagePlugin_4",
                "tsc-tsirm-formplugin",
                new Object[0]);
        // Sized for two lines per resume: a heading line and one line of names for each entry.
        List<String> msgDetailList = Lists.newArrayListWithExpectedSize(stdRsmMap.size() * 2);
        for (Map.Entry<Long, List<Long>> entry : similarListEachOther.entrySet()) {
            //（标题）互为疑似候选人：
            msgDetailList.add(msgDetailTitle + ":");
            // 取疑似候选人的Key--stdRsm
            Long key = entry.getKey();
            List<Long> value = entry.getValue();
            // 疑似候选人的详情列表，将key放入list的第一位
            value.add(0, key);
            // 对应疑似候选人+编码详情
            StringBuilder similarMsg = new StringBuilder();
            // Each resume is written as name(number); the last one ends with '；' and the others
            // with '、'. For example, [1, 2, 3] gives "A(n1)、B(n2)、C(n3)；".
            for (int i = 0; i < value.size(); i++) {
                DynamicObject stdRsm = stdRsmMap.get(value.get(i));
                String name = stdRsm.getString("fullname");
                String number = stdRsm.getString("number");
                similarMsg.append(name).append('(').append(number).append(')');
                if (i == value.size() - 1) {
                    similarMsg.append('；');
                } else {
                    similarMsg.append('、');
                }
            }
            msgDetailList.add(similarMsg.toString());
        }

        if (!similarListEachOther.isEmpty()) {
            // The click is cancelled, and sending moves to closedCallBack under the action ID
            // "similarbox", which runs only when the box returns data.
            evt.setCancel(true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "similarbox");
            ViewUtils.openOptionBox(this.getView(),
                    closeCallBack,
                    title,
                    msgDetailList,
                    MessageBoxOptions.OKCancel);
        }
    }

    /**
     * 校验添加职位必录、云之家、邮箱
     *
     * @param evt 前端点击事件
     * @return 通过结果
     */
    private boolean checkFieldValue(BeforeItemClickEvent evt) {
        IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
        String position = (String) recipientView.getModel().getValue("addposition");
        // The add-position field on the recipients page is required for scene D. The tip is set on
        // the child view and pushed to the client by sendFormAction.
        if (StringUtils.isEmpty(position)) {
            this.getView().showTipNotification(ResManager.loadKDString(
                    "请按要求填写“添加职位”。",
                    "SendMessagePlugin_13",
                    "tsc-tsirm-formplugin",
                    new Object[0]));
            recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("值不能为空",
                    "SendMessagePlugin_14",
                    "tsc-tsirm-formplugin",
                    new Object[0]), "addposition"));
            this.getView().sendFormAction(recipientView);
            return false;
        }
        // The YZJ check cancels the event itself. It runs before the email check, and the email
        // check is skipped when it fails.
        if (!checkYZJ(evt)) {
            return false;
        }
        if (!checkEmail(evt)) {
            return false;
        }
        return true;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // This is reached only when beforeItemClick left the click uncancelled, so all of its
        // checks have passed.
        String itemKey = evt.getItemKey();
        if (StringUtils.equals("btn_send", itemKey)) {
            sendMessage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        // Sends only when the similar-candidate box returns data. Any other close of that box
        // leaves the page open with nothing sent.
        if (StringUtils.equals("similarbox", actionId)) {
            // 相似标准人才弹窗返回
            if (null != returnData) {
                sendMessage();
            }
        } else if (StringUtils.equals("inprocessbox", actionId)) {
            // The flag is set before close so that beforeClosed skips the unsaved-change prompt
            // once the result box has been shown.
            isConfirmClose = true;
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Explicit close paths set this flag, so no confirmation is asked for them.
        if (this.isConfirmClose) {
            return;
        }
        String msgTemplatePageId = this.getPageCache().get("cfgmsgintegrate_pageid");
        String recipientsPageId = this.getPageCache().get("tsirm_recipients");

        IDataModel recipientsModel = this.getView().getView(recipientsPageId).getModel();
        IDataModel msgTemplateModel = this.getView().getView(msgTemplatePageId).getModel();
        // Each embedded page reports its own change state, and the branches below combine the two
        // into a single description.
        boolean recipientsDataChanged = recipientsModel.getDataChanged();
        boolean msgTemplateDataChanged = msgTemplateModel.getDataChanged();

        String msgDetail = "";
        // 修改的字段拼接字符串
        StringBuilder changeDescRecipientView = new StringBuilder();
        if (recipientsDataChanged) {
            // 当前场景
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) customParams.get("cfgMsgScene"));
            // 收件人页面中变更的字段
            String changedFields = this.getView().getView(recipientsPageId).getPageCache().get("datachangedfields");
            // The recipients page records its changed field keys as one string in its cache, and
            // that string is tested by substring. The candidate label has its "(%s)" placeholder
            // removed.
            if (changedFields.contains("candidate")) {
                changeDescRecipientView.append('：').append(msgSceneEnum.getCandidateFlexName().loadKDString().replace("(%s)", ""));
            }
            // '：' starts the list when it is still empty, and '，' separates the next name. With
            // both fields changed the text reads "：<candidate label>，<add position label>".
            if (changedFields.contains("addposition")) {
                if (changeDescRecipientView.length() > 0) {
                    changeDescRecipientView.append('，');
                } else {
                    changeDescRecipientView.append('：');
                }
                changeDescRecipientView.append(recipientsModel.getProperty("addposition").getDisplayName());
            }
        }

        if (recipientsDataChanged && msgTemplateDataChanged) {
            changeDescRecipientView.append('，');
            // 两者都有变更时，将收件人页面的变更字段拼接到消息模板的变更描述中
            msgDetail = msgTemplateModel.getChangeDesc().replaceAll("：", changeDescRecipientView.toString());
        } else if (recipientsDataChanged && !msgTemplateDataChanged) {
            // A fixed heading is put in front of the recipient text. If neither tracked field
            // changed, the heading alone still makes msgDetail non-empty, so the prompt is shown.
            changeDescRecipientView.insert(0, ResManager.loadKDString("单据头变动字段",
                    "SendMessagePlugin_2",
                    "tsc-tsirm-formplugin",
                    new Object[0]));
            msgDetail = changeDescRecipientView.toString();
        } else if (!recipientsDataChanged && msgTemplateDataChanged) {
            msgDetail = msgTemplateModel.getChangeDesc();
        }
        if (StringUtils.isNotEmpty(msgDetail)) {
            // Closing is held back, and the confirm box decides in confirmCallBack whether to
            // close.
            e.setCancel(true);
            showDataChangedConfirm(msgDetail);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();

        if (StringUtils.equals("datachanged", callBackId)) {
            // "Yes" is the button that showDataChangedConfirm labels as exiting directly; the flag
            // lets the second close pass beforeClosed.
            if (StringUtils.equals("Yes", resultValue)) {
                this.isConfirmClose = true;
                this.getView().close();
            }
        } else if (StringUtils.equals("resultMsg", callBackId) && StringUtils.equals("Cancel", resultValue)) {
            this.isConfirmClose = true;
            this.getView().close();
        }
    }

    /**
     * 发送消息
     * 调用接口发送
     */
    private void sendMessage() {
        // The sender is rebuilt from the Base64 copy cached in loadMessageTemplatePage, so each
        // send starts from the same snapshot; loadPage must have run first.
        ISendMessage sendMessage = (ISendMessage) SerializationUtils.deSerializeFromBase64(getPageCache().get("isendmessage"));
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        // When send reports false, nothing more happens here and the page stays open.
        boolean sendSuccess = sendMessage.send(this.getView());

        if (sendSuccess) {
            // Activation counts are updated before the result is shown, for both the box path and
            // the success path.
            updateStdRsmActivationInfo(msgSceneEnum);

            IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));

            // 发送失败提示框展示条件
            // 1.进行中的标准人才(inprocessbox)
            // 2.发送最近一次的标准人才（发送成功设置的缓存）
            String sendRecentlyIds = msgIntegrateView.getPageCache().get("sendRecently");
            String inProcessMsgTitle = this.getView().getPageCache().get("inProcessMsgTitle");

            // A non-null in-process title or a non-empty recently-sent list means some recipients
            // failed, so the result box is shown instead of a plain success message.
            if (null != inProcessMsgTitle || StringUtils.isNotEmpty(sendRecentlyIds)) {
                showInProcessMsgBox(inProcessMsgTitle, sendRecentlyIds);
            } else {
                IFormView parentView = this.getView().getParentView();
                parentView.showSuccessNotification(ResManager.loadKDString("发送成功",
                        "SendMessagePlugin_0",
                        "tsc-tsirm-formplugin",
                        new Object[0]));
                // 这里要设置一下，否则会弹出 “单据状态已修改的提示”
                this.isConfirmClose = true;
                // 通知父页面刷新
                this.getView().sendFormAction(parentView);
                // Because the flag is already set, this close does not trigger the unsaved-change
                // prompt.
                this.getView().close();
            }
        }
    }

    /**
     * 更新标准人才的激活数
     *
     * @param msgSceneEnum 消息场景枚举
     */
    private void updateStdRsmActivationInfo(MsgSceneEnum msgSceneEnum) {
        String recipientsPageId = this.getView().getPageCache().get("tsirm_recipients");
        IFormView recipientsView = this.getView().getView(recipientsPageId);
        List<Recipient> recipientList = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        // Duplicate recipient IDs are dropped, so a resume listed twice is updated once.
        List<Long> stdRsmIds = recipientList.stream().map(Recipient::getId).distinct().collect(Collectors.toList());
        // The scene's button number is passed along with the IDs to choose what kind of activation
        // is recorded.
        StandardResumeDataHelper.updateStdRsmActivationInfo(msgSceneEnum.getBtnNum(), stdRsmIds);
    }

    /**
     * <h2>校验是否有进行中的候选人，弹框显示</h2>
     *
     * @param inProcessMsgTitle 进行中的提示标题
     * @param sendRecentlyIds   近期已发送过的标准人才ID
     */
    private void showInProcessMsgBox(String inProcessMsgTitle, String sendRecentlyIds) {
        String inProcessMsgDetailTitle = ResManager.loadKDString("以下收件人对应的职位，招聘进行中或被淘汰",
                "SendMessagePlugin_6",
                "tsc-tsirm-formplugin",
                new Object[0]);
        String sendRecentlyMsgDetailTitle = ResManager.loadKDString("1min内请勿重复发送，请稍后再试",
                "SendMessagePlugin_7",
                "tsc-tsirm-formplugin",
                new Object[0]);
        String inProcessMsgDetail = this.getView().getPageCache().get("inProcessMsgDetail");
        String msgTitle = "";
        List<String> msgDetailList = Lists.newArrayListWithExpectedSize(5);
        msgDetailList.add(ResManager.loadKDString("发送失败原因",
                "SendMessagePlugin_5",
                "tsc-tsirm-formplugin",
                new Object[0]));
        // The title is filled by String.format with the total, success and failure counts, so its
        // three %s must stay in this order.
        String title = ResManager.loadKDString("共发送%s个候选人，发送成功%s条，发送失败%s条。",
                "SendMessagePlugin_8",
                "tsc-tsirm-formplugin",
                new Object[0]);
        // 发送总数
        int totalNum = Integer.parseInt(this.getView().getPageCache().get("totalNum"));

        if (null != inProcessMsgTitle && StringUtils.isNotEmpty(sendRecentlyIds)) {
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            String[] split = sendRecentlyIds.split(",");
            int length = split.length;
            // Failures are the in-process count plus the number of recently-sent IDs. For example,
            // a total of 10, an in-process count of 2 and "5,6,7" give 10, 5 and 5.
            msgTitle = String.format(title, totalNum, totalNum - (inProcessNum + length), inProcessNum + length);
            msgDetailList.add(inProcessMsgDetailTitle);
            msgDetailList.add(inProcessMsgDetail);
            msgDetailList.add(sendRecentlyMsgDetailTitle);
            msgDetailList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        } else if (null != inProcessMsgTitle) {
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            msgTitle = String.format(title, totalNum, totalNum - inProcessNum, inProcessNum);
            msgDetailList.add(inProcessMsgDetailTitle);
            msgDetailList.add(inProcessMsgDetail);
        } else if (StringUtils.isNotEmpty(sendRecentlyIds)) {
            String[] split = sendRecentlyIds.split(",");
            int length = split.length;
            msgTitle = String.format(title, totalNum, totalNum - length, length);
            msgDetailList.add(sendRecentlyMsgDetailTitle);
            msgDetailList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        }

        CloseCallBack closeCallBack = new CloseCallBack(this, "inprocessbox");
        // The box shows only an OK button, and closing it comes back through closedCallBack as
        // "inprocessbox", which closes the page.
        ViewUtils.openOptionBox(this.getView(), closeCallBack, msgTitle, msgDetailList, MessageBoxOptions.OK);
    }

    /**
     * 获取发送失败的候选人详情
     *
     * @param sendRecentlyIds 发送失败的候选人ID
     * @return 候选人详情
     */
    private String getSendRecentlyMsgDetail(String sendRecentlyIds) {
        String[] sendRecentlyIdArray = sendRecentlyIds.split(",");
        List<Long> sendRecentlyIdList = Lists.newArrayListWithCapacity(sendRecentlyIdArray.length);
        for (String sendRecentlyId : sendRecentlyIdArray) {
            // Each piece must be a plain number; an empty or padded piece makes Long.valueOf
            // throw.
            sendRecentlyIdList.add(Long.valueOf(sendRecentlyId));
        }
        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(sendRecentlyIdList);
        StringBuilder msgDetail = new StringBuilder();
        // Names follow the order of the ID string; the last one ends with '。' and the others with
        // '、', so "5,6" gives "A(n5)、B(n6)。".
        for (int i = 0; i < sendRecentlyIdList.size(); i++) {
            DynamicObject stdRsm = stdRsmMap.get(sendRecentlyIdList.get(i));
            String name = stdRsm.getString("fullname");
            String number = stdRsm.getString("number");
            msgDetail.append(name).append('(').append(number).append(')');

            if (i == sendRecentlyIdList.size() - 1) {
                msgDetail.append('。');
            } else {
                msgDetail.append('、');
            }
        }
        return msgDetail.toString();
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) customParams.get("cfgMsgScene"));
        List<Long> stdRsmIdList = (List<Long>) customParams.get("stdRsmIdList");
        List<DynamicObject> stdRsmList = Lists.newArrayListWithCapacity(stdRsmIdList.size());
        // Only name, phone, photo and email are selected, since these are the fields
        // createRecipient reads besides the ID.
        DynamicObject[] dysTemp = StandardResumeDataHelper.batchQuerySelectFieldsyById(
                stdRsmIdList,
                "fullname, phone, photo, email");

        // Rebuilds the query result in the order of the passed ID list. IDs that are not found are
        // left out, and an ID that appears twice in the list is added twice.
        stdRsmIdList.forEach(stdRsmId -> Arrays.stream(dysTemp).
                filter(dynamicObject -> stdRsmId.longValue() == dynamicObject.getLong("id")).
                forEach(dynamicObject -> stdRsmList.add(dynamicObject)));

        // The recipients page is opened first, then the template page; each stores its page ID for
        // later lookups.
        loadRecipientsPage(stdRsmList, msgSceneEnum);
        loadMessageTemplatePage(msgSceneEnum);
    }

    /**
     * 渲染收件人图层框
     *
     * @param stdRsmList   标准人才列表
     * @param msgSceneEnum 消息场景
     */
    private void loadRecipientsPage(List<DynamicObject> stdRsmList, MsgSceneEnum msgSceneEnum) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        formShowParameter.setFormId(msgSceneEnum.getRecipientFormId());
        List<Recipient> recipientList = Lists.newArrayListWithExpectedSize(stdRsmList.size());
        stdRsmList.forEach(dynamicObject -> createRecipient(recipientList, dynamicObject));
        // The recipient list is cached as JSON on this page and also passed to the child as a
        // custom parameter.
        this.getPageCache().put("recipients", JSON.toJSONString(recipientList));
        formShowParameter.setCustomParam("recipients", recipientList);
        // The page ID is read and cached before showForm, so the other handlers can reach the
        // child view by this key.
        this.getView().getPageCache().put("tsirm_recipients", formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    /**
     * 创建收件人
     *
     * @param recipientList 收件人列表
     * @param dynamicObject 动态对象一般是标准人才实体
     */
    private void createRecipient(List<Recipient> recipientList, DynamicObject dynamicObject) {
        String name = dynamicObject.getString("fullname");
        Long id = dynamicObject.getLong("id");
        String photo = dynamicObject.getString("photo");
        String phone = dynamicObject.getString("phone");
        String email = dynamicObject.getString("email");
        // Fields are read from the resume row selected in loadPage and passed to the constructor
        // in the order photo, name, ID, phone, email.
        recipientList.add(new Recipient(photo, name, id, phone, email));
    }

    /**
     * 渲染消息模版图层框
     *
     * @param msgSceneEnum 消息场景
     */
    private void loadMessageTemplatePage(MsgSceneEnum msgSceneEnum) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        // The sender type depends on the scene, and sendMessage later restores this instance from
        // the Base64 copy.
        ISendMessage sendMessage = SendMessageFactory.createMsgScene(msgSceneEnum);
        // The copy is taken before setParam runs, so it holds the sender's state as the factory
        // created it.
        this.getPageCache().put("isendmessage", SerializationUtils.serializeToBase64(sendMessage));
        // The sender builds the custom parameters that the template page opens with.
        Map<String, Object> paramMap = sendMessage.setParam(this.getView());
        formShowParameter.setCustomParams(paramMap);
        String pageId = formShowParameter.getPageId();
        this.getPageCache().put("cfgmsgintegrate_pageid", pageId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 弹出数据变更提示框
     */
    private void showDataChangedConfirm(String msgDetail) {
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // Renames the two buttons: Cancel returns to editing and Yes exits. confirmCallBack closes
        // the page only on "Yes".
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachanged", this);
        // The {0} placeholder is filled with a line break, which splits the question from the
        // warning.
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？{0}若不保存，将丢失这些更改。",
                "SendMessagePlugin_15",
                "tsc-tsirm-formplugin",
                new Object[]{"\r\n"});
        // The callback ID "datachanged" routes the answer to confirmCallBack, and msgDetail holds
        // the list of changed fields.
        getView().showConfirm(msg, msgDetail, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

}
