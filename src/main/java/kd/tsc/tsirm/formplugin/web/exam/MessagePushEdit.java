/*
 * Opens a message-sending form that embeds two child forms: a list of the selected application
 * files and a message-template editor, whose page ids are kept in the page cache for later lookup.
 * Clicking OK first checks send permission and the required template fields. It then resolves the
 * application file ids, checks hand-over permission and candidate status, and either sends or
 * reports the failures. Sending puts receiver data and operation records into the template view,
 * invokes its sendmessage operation, stamps the notification time and scene on the files, and
 * closes the form. Closing is intercepted while the template or its channel list has changed;
 * forceClose lets a confirmed exit or a successful send close without a prompt.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class MessagePushEdit extends HRDataBaseEdit {

    private static final String FLEX_PANELAP_SELECT = "flexpanelapselect";
    private static final String FLEX_CFGMSGINTEGRATE = "msg_tpl_flexpanelap1";


    /**
     * Set to true only by a confirmed "Yes" in confirmCallBack or after a successful send, just
     * before close(), so the reentrant beforeClosed skips its change check.
     */
    private Boolean forceClose = Boolean.FALSE;

    /**
     * Channel list value regarded as unchanged; both orderings of the same two ids are kept so
     * either order counts as no change in beforeClosed.
     */
    String originalMsgChannelStr = ",475773782250774528,475773159430184960,";
    String originalMsgChannelStr1 = ",475773159430184960,475773782250774528,";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<Long> appfileIds = (List) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        FormShowParameter selectedAppfileParam = this.getHeadShowForm(appfileIds);
        this.getView().showForm(selectedAppfileParam);
        // itemClick reads this key to find the child list view and its current selection.
        this.getView().getPageCache().put("tsirm_selectedappfile", selectedAppfileParam.getPageId());
        FormShowParameter formShowParameter = this.getMsgShowForm(appfileIds);
        // The current data entity is added after getMsgShowForm has set the preset parameter map,
        // so it travels alongside those parameters.
        formShowParameter.setCustomParam("businessObject", this.getModel().getDataEntity(true));
        this.getView().getPageCache().put("cache_msg_tpl_page_id", formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("btnok".equals(itemKey)) {
            // Because || short-circuits, checkField and its tip only run when the SENDMSG
            // permission check passes; the click is cancelled on missing permission or an invalid
            // field.
            evt.setCancel(!AppFileHelper.hasPerm(AppFileOperateEnum.SENDMSG, this.getView()) || this.checkField());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (forceClose) {
            return;
        }
        IFormView msgTplView = this.getView().getView(getPageCache().get("cache_msg_tpl_page_id"));
        String msgChannelStr = msgTplView.getModel().getDataEntity().getString("msgchannellist");
        // Counts as changed only if the value matches neither stored ordering; a null value also
        // counts as changed, since StringUtils.equals returns false for null against a non-null
        // string.
        boolean msgChannelChange = (!StringUtils.equals(originalMsgChannelStr, msgChannelStr)) && (!StringUtils.equals(originalMsgChannelStr1, msgChannelStr));
        if (msgTplView.getModel().getDataChanged()) {
            String changeDesc = msgTplView.getModel().getChangeDesc();
            // When both the template data and the channel list changed, the channel label is
            // appended to the platform's change description.
            if(msgChannelChange){
                changeDesc = ResManager.loadKDString("{0}，通知方式","MessagePushEdit_4","tsc-tsirm-formplugin",new Object[]{changeDesc});
            }

            this.showDataChangedConfirm(changeDesc);
            // Marks the form dirty and cancels this close so the confirm dialog decides; a "Yes"
            // there closes again with forceClose set.
            this.getModel().setDataChanged(true);
            e.setCancel(true);
        }else if(msgChannelChange) {
            this.showDataChangedConfirm(ResManager.loadKDString("单据头变动字段：通知方式","MessagePushEdit_5","tsc-tsirm-formplugin",new Object[]{}));
            this.getModel().setDataChanged(true);
            e.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        if (StringUtils.equals("datachange", callBackId)) {
            if (StringUtils.equals("Yes", resultValue)) {
                // Must be set before close() so beforeClosed returns early instead of prompting
                // again.
                this.forceClose = Boolean.TRUE;
                this.getView().close();
            }
        }

    }

    /**
     * Shows an OK/Cancel save-type confirm whose Cancel button reads as return-to-edit and whose
     * Yes button reads as exit-directly; msgDetail lists what changed.
     */
    private void showDataChangedConfirm(String msgDetail) {
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachange", this);
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。","MessagePushEdit_0","tsc-tsirm-formplugin",new Object[0]);
        this.getView().showConfirm(msg, msgDetail, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    /**
     * Returns true when the template is invalid, which beforeItemClick uses to cancel the click;
     * each failing case shows its own tip.
     */
    private boolean checkField() {
        String msgTplPageId = this.getPageCache().get("cache_msg_tpl_page_id");
        IFormView msgTplView = this.getView().getView(msgTplPageId);
        String msgChannelStr = msgTplView.getModel().getDataEntity().getString("msgchannellist");
        // An empty channel list fails at once; with channels present, only the email subject check
        // from CfgMsgFormService decides the result.
        if (ObjectUtils.isNotEmpty(msgChannelStr)) {
            boolean isMsgThemeIsNull = CfgMsgFormService.validEmailthemeIsEmpty(msgTplView);
            if (isMsgThemeIsNull) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“邮件主题”。","MessagePushEdit_1","tsc-tsirm-formplugin",new Object[0]));
                return true;
            } else {
                return false;
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。","MessagePushEdit_2","tsc-tsirm-formplugin",new Object[0]));
            return true;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("btnok".equals(evt.getItemKey())) {
            String childViewPageId = this.getView().getPageCache().get("tsirm_selectedappfile");
            List<Long> appfileIds;
            // Prefers the ids held in the child list's page cache; when the child page is unknown,
            // or its cache is empty or missing, the launch parameter appFileIdList is used.
            if (StringUtils.isNotEmpty(childViewPageId)) {
                IFormView childView = this.getView().getView(childViewPageId);
                String appfileListResult = childView.getPageCache().get("appFileIds");
                appfileIds = CollectionUtils.isEmpty(this.getSelectedAppFileIds(appfileListResult)) ? (List) this.getView().getFormShowParameter().getCustomParam("appFileIdList") : this.getSelectedAppFileIds(appfileListResult);
            } else {
                appfileIds = (List) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
            }

            // The hand-over permission check is required only when this parameter equals "1"; a
            // missing or different value skips it.
            Object myHandleObj = this.getView().getFormShowParameter().getCustomParam("chanrgrange");
            String myHandle = (String)myHandleObj;
            if (!HRStringUtils.isNotEmpty(myHandle)
                    || !HRStringUtils.equals("1", myHandle)
                    || AppFilePermissionHelper.inMyHandPermission(appfileIds)) {
                // 校验候选人状态
                Pair<List<Long>, List<Long>> result = ResumefilterBusinessHelper.checkFileGetEffectiveList(appfileIds);
                List<Long> success = result.getLeft();
                List<Long> fail = result.getRight();

                // 全部成功则继续执行
                if (CollectionUtils.isEmpty(fail)) {
                    sendMsg(success);
                } else {
                    // 仅一条失败时直接toast，提示失败原因
                    DynamicObject[] appFiles = AppFileHelper.queryAppFiles(fail, "id,number,name,filestatus");
                    // With exactly one failed file, a toast names it, gives its status and names
                    // the send operation.
                    if (appFiles.length == 1) {
                        String name = appFiles[0].getString("name");
                        String statusDesc = AppFileHelper.getFileStatusDesc(appFiles[0]);
                        String tips = String.format(AppFileResManagerHelper.getFileStatusErrorTip(), name, statusDesc, AppFileOperateEnum.getOpName(AppFileOperateEnum.SENDMSG.getOpRightKey()));
                        this.getView().showTipNotification(tips);
                    } else {
                        // 多条失败时展示失败明细
                        String titleMsg = String.format(ResManager.loadKDString("共%s条数据，可继续进行%s条，失败%s条。","MessagePushEdit_10","tsc-tsirm-formplugin",new Object[0]),appfileIds.size(), success.size(), fail.size());
                        List<String> failTips = new ArrayList<>(fail.size());
                        for (DynamicObject appFile : appFiles) {
                            String name = appFile.getString("name");
                            String statusDesc = AppFileHelper.getFileStatusDesc(appFile);
                            String number = appFile.getString("number");
                            // Each failure line is the file number, " ： ", then the same status
                            // tip used for the single-failure toast.
                            StringBuilder tip = new StringBuilder(number);
                            tip.append(" ： ");
                            tip.append(String.format(AppFileResManagerHelper.getFileStatusErrorTip(), name, statusDesc, AppFileOperateEnum.getOpName(AppFileOperateEnum.SENDMSG.getOpRightKey())));
                            failTips.add(tip.toString());
                        }

                        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, failTips, false);
                        this.getView().showForm(formShowParameter);
                    }
                }
            }else{
                // Reached when "chanrgrange" is "1" and the files are no longer within the user's
                // hand-over permission; nothing is sent.
                this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行发通知。","MessagePushEdit_7","tsc-tsirm-formplugin",new Object[0]));
                return;
            }


        }
    }

    /**
     * Fills the template view's parameters, runs its sendmessage operation, and on success updates
     * the files and closes; on failure it does nothing more here and the form stays open.
     */
    private void sendMsg(List<Long> appFileIdList) {
        String msgTplPageId = this.getPageCache().get("cache_msg_tpl_page_id");
        IFormView msgTplView = this.getView().getView(msgTplPageId);
        // This is the template view's own parameter map, which setParam changes in place before
        // the operation reads it.
        Map<String, Object> customParams = msgTplView.getFormShowParameter().getCustomParams();
        // 将已查询出的人员信息放入参数map中
        this.setParam(customParams, appFileIdList, msgTplView);
        OperationResult operationResult = msgTplView.invokeOperation("sendmessage");
        if (operationResult.isSuccess()) {
            // 发送成功后记录“对应日期最近一次通知时间”、“对应日期最近一次通知场景”
            List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter(
                    "recentnotictime,recentcfgmsgscene",
                    new QFilter[]{new QFilter("id", "in", appFileIdList)},
                    "tsirm_appfile");

            // One timestamp is shared by every updated file.
            Date now = new Date();
            if (!kd.bos.util.CollectionUtils.isEmpty(dynamicObjects)) {
                dynamicObjects.forEach(dynamicObject -> {
                    dynamicObject.set("recentnotictime", now);
                    // Every notified file gets the same fixed scene id.
                    dynamicObject.set("recentcfgmsgscene", 1140L);
                });

                TsrbsHelper.update(dynamicObjects.toArray(new DynamicObject[0]), "tsirm_appfile");
            }
            //设置强制关闭
            this.forceClose = Boolean.TRUE;
            IFormView mainView = this.getView().getMainView();
            mainView.showSuccessNotification(ResManager.loadKDString("发送成功。","MessagePushEdit_3","tsc-tsirm-formplugin",new Object[0]));
            // Pushes the success notification queued on the main view to the client before this
            // form closes.
            this.getView().sendFormAction(mainView);
            this.getView().close();
        }
    }

    /**
     * Embeds the selected-files form in the flexpanelapselect container without a title; the ids
     * go in as a JSON string, which its cache later returns for getSelectedAppFileIds.
     */
    private FormShowParameter getHeadShowForm(List<Long> appfileIds) {
        FormShowParameter selectedAppfileParam = new FormShowParameter();
        selectedAppfileParam.setFormId("tsirm_selectedappfile");
        selectedAppfileParam.setShowTitle(false);
        selectedAppfileParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedAppfileParam.getOpenStyle().setTargetKey("flexpanelapselect");
        selectedAppfileParam.setCustomParam("appFileIds", SerializationUtils.toJsonString(appfileIds));
        selectedAppfileParam.setCustomParam("cardentryfixrowap1", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("deleteap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("cardentryfixrowap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("labelap", Boolean.TRUE);
        return selectedAppfileParam;
    }

    /**
     * Embeds the message-template integrate form in the msg_tpl_flexpanelap1 container, preloaded
     * with getPreParam values.
     */
    private FormShowParameter getMsgShowForm(List<Long> appfileIds) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("msg_tpl_flexpanelap1");
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        formShowParameter.setCustomParams(this.getPreParam(appfileIds));
        return formShowParameter;
    }

    /**
     * Expects a non-empty list: company, position, org, names and businessId are all taken from
     * the first entry only, while scene and receiver type are fixed to written invitation and
     * candidate.
     */
    private Map<String, Object> getPreParam(List<Long> appfileIds) {
        Map<String, Object> customParams = new HashMap(16);
        List<Map<String, Object>> appfileInfoMapList = AppFileHelper.getPositionByAppFileIds(appfileIds);
        Map<String, Object> appfileInfoMap = appfileInfoMapList.get(0);
        customParams.put("msgSceneType", CfgMsgScenes.WRITTEN_INVITATION.getBaseDataId());
        customParams.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        customParams.put("companyname", appfileInfoMap.get("companyname"));
        customParams.put("positionname", appfileInfoMap.get("positionname"));
        customParams.put("adminorg", appfileInfoMap.get("adminorg"));
        customParams.put("appfilename", appfileInfoMap.get("appfilename"));
        customParams.put("fromType", "2");
        customParams.put("businessId", appfileInfoMap.get("businessId"));
        return customParams;
    }

    /**
     * 通过传参数据给参数map中赋值
     * @param customParams  参数map
     * @param appfileIds    待赋值的数据列表
     * @param msgTplView    消息模板view
     */
    private void setParam(Map<String, Object> customParams, List<Long> appfileIds, IFormView msgTplView) {
        // setOpRecord must run first because it writes an "oprecordid" into each info map, and
        // those same maps are then handed over as receiver_list.
        List<Map<String, Object>> appfileInfoMapList = AppFileHelper.getPositionByAppFileIds(appfileIds);
        this.setOpRecord(appfileInfoMapList, msgTplView);
        customParams.put("bizentity", "tsirm_appfilemdl");
        customParams.put("receiver_list", appfileInfoMapList);
        // Caches the show parameter after the map has changed, so the template view holds the
        // receiver data when sendmessage runs.
        msgTplView.cacheFormShowParameter();
        // Passes the same info list and the fromType "2" used in getPreParam to the shared service
        // that adds further send parameters.
        MessageCustomCommonService.toExtCustomParamOnSendMessage(appfileInfoMapList, msgTplView, "2");
    }

    /**
     * Builds one operation record per receiver and sends them all in a single batch; each fresh id
     * is both the record's model id and the "oprecordid" stored on that receiver's map.
     */
    private void setOpRecord(List<Map<String, Object>> appfileInfos, IFormView msgTplView) {
        List<OprecordMessageModel> opRecordMessageModelList = Lists.newArrayListWithCapacity(appfileInfos.size());
        for (Map<String, Object> appfileInfo : appfileInfos) {
            // Accepts bizobj either as a Long or as any value whose toString parses as a long; a
            // null bizobj throws here.
            long bizObjId = appfileInfo.get("bizobj") instanceof Long ? (Long) appfileInfo.get("bizobj") : Long.parseLong(appfileInfo.get("bizobj").toString());
            OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();
            long modelId = ID.genLongId();
            oprecordMessageModel.setModelId(modelId);
            oprecordMessageModel.setOperator(RequestContext.get().getCurrUserId());
            oprecordMessageModel.setOperatorname(RequestContext.get().getUserName());
            oprecordMessageModel.setBizobjname((String) appfileInfo.get("appfilename"));
            oprecordMessageModel.setBizentry("tsirm_appfilemdl");
            oprecordMessageModel.setBizobj(bizObjId);
            String opNumber = OpDefEnum.SEND_NOTICE_APPFILE.getCode();
            // Localized template with four %s slots, filled by generateOprText with operator,
            // channel names, candidate name and scene label.
            String oprText = ResManager.loadKDString("%s通过%s对候选人%s发起了%s。","MessagePushEdit_9","tsc-tsirm-formplugin",new Object[0]);
            oprecordMessageModel.setOpnumber(opNumber);
            oprecordMessageModel.setOptime(new Date());
            oprecordMessageModel.setOprtext(generateOprText(oprText, (String) appfileInfo.get("appfilename"), msgTplView));
            opRecordMessageModelList.add(oprecordMessageModel);
            appfileInfo.put("oprecordid", modelId);
        }
        OprecordMQ.sendOpRecordChangeMessage(opRecordMessageModelList);
    }

    /**
     * Turns the comma-wrapped channel id list into channel names joined with "、", then fills the
     * record text. Example: ",11,22," splits into "", "11" and "22"; the blank piece is skipped,
     * giving "Name11、Name22".
     */
    private String generateOprText(String oprText, String bizObjName, IFormView msgIntegrateView) {
        String operatorName = RequestContext.get().getUserName();
        String msgChannelStr = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        String[] msgChannels = msgChannelStr.split(",");
        StringBuilder channelNameSB = new StringBuilder();
        for (String msgChannel : msgChannels) {
            // Skips the empty piece produced by the leading comma, which Long.parseLong would
            // reject.
            if (msgChannel.trim().length() > 0) {
                Long channelId = Long.parseLong(msgChannel);
                String channelName = CfmMsgChannel.getNameByChannelId(channelId);
                if (channelNameSB.length() < 1) {
                    channelNameSB.append(channelName);
                } else {
                    channelNameSB.append("、");
                    channelNameSB.append(channelName);
                }
            }
        }
        // The fourth slot is the localized scene label loaded under MessagePushEdit_8.
        return String.format(oprText, operatorName, channelNameSB, bizObjName, ResManager.loadKDString("笔试邀约","MessagePushEdit_8","tsc-tsirm-formplugin",new Object[0]));
    }

    /**
     * Parses the JSON id array cached by the child list; a null or empty string gives an immutable
     * empty list, which itemClick treats as falling back to the launch parameter.
     */
    public List<Long> getSelectedAppFileIds(String appFileIdListStr) {
        if (HRStringUtils.isEmpty(appFileIdListStr)) {
            return Collections.emptyList();
        }
        return SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
    }
}
