/*
 * Runs a recommend dialog for the application files selected in résumé filtering. On creation it
 * opens two child pages, a selected-file list and a message-template page, and caches their page
 * ids. Changes to presentees, filter HR persons and remarks are pushed into the template page as
 * custom params. On "btnok", beforeItemClick checks permission, gray locks, the delivery range and
 * the template fields. itemClick then checks presentee emails, file locks and repeat
 * recommendations; each check may open a modal whose close callback resumes the chain, and every
 * path that finishes ends in saveModelAndClosePage.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.MulPersonEdit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.util.SecurityUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 文件筛选-推荐操作
 */
public class FilterRecommendEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * One helper shared by all handlers: it looks up presentees without email, queries users by id
     * and builds repeat-recommendation lists.
     */
    private ResumeFilterHelper resumeFilterHelper = ResumeFilterHelper.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //对处理人设置监听器
        MulPersonEdit userEdit = (MulPersonEdit) this.getView().getControl("filterhrperson");
        userEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // 获取简历筛选选中的简历列表
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(getView());
        // With no selected files, neither child page opens and "cache_msg_tpl_page_id" stays
        // unset, so beforeItemClick later skips the template-field checks.
        if (appFileIds.isEmpty()) {
            return;
        }
        // 显示选中简历列表
        FormShowParameter selectedAppfileParam = ResumefilterBusinessHelper.getSelectedAppFileShowParameter(appFileIds);
        this.getView().getPageCache().put("tsirm_selectedappfile", selectedAppfileParam.getPageId());
        this.getView().showForm(selectedAppfileParam);

        // 获取消息通知模板页面
        FormShowParameter msgTplParam = ResumefilterBusinessHelper.getResumeFilterMsgTpl(appFileIds);
        // Passes the full current data entity, so the template page can read this form's values.
        msgTplParam.setCustomParam("businessObject", this.getModel().getDataEntity(true));
        // beforeItemClick reads this id back to find the template page and check its fields.
        this.getView().getPageCache().put("cache_msg_tpl_page_id", msgTplParam.getPageId());
        this.getView().showForm(msgTplParam);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Remarks start as a single space, not blank; propertyChanged treats exactly " " as the
        // accepted empty value.
        this.getModel().setValue("txtfilterremarks", " ");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //对处理人字段过滤
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // Only the user tree list F7 is changed: it becomes a multi-select lookup, and its result
        // comes back under "userListCloseCallBack" to handlePresenteeClosedCallBackEvent.
        if("bos_usertreelistf7".equals(formShowParameter.getFormId())) {
            formShowParameter.setMultiSelect(true);
            formShowParameter.setLookUp(true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "userListCloseCallBack");
            formShowParameter.setCloseCallBack(closeCallBack);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every action id here comes from a CloseCallBack built in this class; any other id is
        // ignored.
        switch (closedCallBackEvent.getActionId()) {
            case "userListCloseCallBack":
                handlePresenteeClosedCallBackEvent(closedCallBackEvent);
                break;
            case "checkemail":
                handleCheckEmailClosedCallBackEvt(closedCallBackEvent);
                break;
            case "repeatRecommend":
                handleRepeatRecommClosedCallBackEvt(closedCallBackEvent);
                break;
            case "lockAppfileTip":
                handleLockAppfileClosedCallBackEvt(closedCallBackEvent);
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // beforeItemClick can cancel this click before it runs, so only clicks that passed those
        // checks get here.
        if (!"btnok".equals(evt.getItemKey())) {
            return;
        }
        // 校验所有推荐人的邮箱是否按要求配置
        if (CfgMessageService.isSendChannelMsg(this.getView(), CfmMsgChannel.EMAIL)) {
            DynamicObjectCollection presenteeList = (DynamicObjectCollection) this.getModel().getValue("presentee");
            String presenteeWithoutEmail = resumeFilterHelper.getPresenteeWithoutEmail(presenteeList);
            // 有推荐人未配置邮箱，则打开页面
            if (HRStringUtils.isNotEmpty(presenteeWithoutEmail)) {
                FormShowParameter checkEmailForm = generateCheckEmailForm(presenteeWithoutEmail);
                this.getView().showForm(checkEmailForm);
                return;
            }
        }

        // 点击推荐后，先校验操作的简历是不是锁定了，锁定提示是否继续操作
        // 若继续操作，再校验推荐的简历是否已存在
        checkAppfileAndRepeatThenSend();
    }

    /**
     * Checks locks before repeats, so that only ids that pass the lock step reach the repeat page.
     * checkAppfileLocked has three outcomes: a FormShowParameter on the right opens the lock tip
     * under "lockAppfileTip"; left true goes straight to the repeat check; anything else is shown
     * as tip text.
     */
    public void checkAppfileAndRepeatThenSend() {
        // 点击后，校验是不是否有锁定，若有，弹出提示选择页面
        // 若选择继续推荐，把推荐成功的数据ID传递到简历是否重复确认页面
        Pair<Boolean, Object> oprParam = ResumefilterBusinessHelper.checkAppfileLocked(ResumefilterBusinessHelper.getAppFileIds(getView()));
        Object rightParam = oprParam.getRight();
        if (null != rightParam && rightParam instanceof FormShowParameter) {
            FormShowParameter parameter = (FormShowParameter) rightParam;
            // 自定关闭后回调
            parameter.setCloseCallBack(new CloseCallBack(this, "lockAppfileTip"));
            this.getView().showForm(parameter);
        } else if (oprParam.getLeft()) {
            // 校验简历是否重复
            // 若弹出重复推荐页面，推荐成功的简历id再传到页面处理
            List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(getView());
            // Checks the current selection, not a lock-filtered list, because no lock tip was
            // needed.
            Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appFileIds);
            if (pair.getLeft()) {
                this.getView().showForm(pair.getRight());
            } else {
                // No repeats: saves with a null repeat list and closes.
                ResumefilterBusinessHelper.saveModelAndClosePage(null, this.getView());
            }
        } else {
            this.getView().showTipNotification(String.valueOf(oprParam.getRight()));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        //设置不检查是否数据更改
        evt.setCheckDataChange(false);
    }

    /**
     * Turns the selected user rows into the presentee value. Null or empty data does nothing. More
     * than 10 rows, for example 11, shows the tip and leaves presentee unchanged.
     */
    public void handlePresenteeClosedCallBackEvent(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (listSelectedRows == null || listSelectedRows.isEmpty()) {
            return;
        }
        if (listSelectedRows.size() > 10) {
            this.getView().showTipNotification(ResManager.loadKDString("最多只能选择10个要推荐给的人", "FilterRecommendEdit_4", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        List<Long> userIds = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // The unboxing cast expects Long primary keys.
            long userFid = (Long) listSelectedRow.getPrimaryKeyValue();
            userIds.add(userFid);
        }
        //查询处理人用户
        DynamicObject[] dynamicObjects = resumeFilterHelper.queryBosUserByQFilter(userIds);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (int i = 0; i < dynamicObjects.length; i++) {
            dynamicObjectCollection.add(dynamicObjects[i]);
        }
        this.getModel().setValue("presentee", dynamicObjectCollection);
    }

    /**
     * Reads two keys from the repeat page's return data: "successPkIds", a JSON list of ids, and
     * "repeatRecommendList". Null return data stops here and nothing is saved.
     */
    public void handleRepeatRecommClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        String successPkIdStr = (String) returnData.get("successPkIds");
        List<Long> notRepeatRecommendList = (List<Long>) returnData.get("repeatRecommendList");
        // 若执行锁定简历的操作，传递满足推荐条件的附件ID到本页面
        if (HRStringUtils.isNotEmpty(successPkIdStr)) {
            ResumefilterBusinessHelper.saveModelAndClosePage(
                    notRepeatRecommendList,
                    this.getView(),
                    SerializationUtils.fromJsonStringToList(successPkIdStr, Long.class));
        } else {
            ResumefilterBusinessHelper.saveModelAndClosePage(notRepeatRecommendList, this.getView());
        }
    }

    /**
     * Only the return value "btnok" resumes the chain; any other value, null included, stops it
     * and leaves this dialog open.
     */
    public void handleCheckEmailClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        if (!"btnok".equals(closedCallBackEvent.getReturnData())) {
            return;
        }
        // 校验简历是否锁定及是否重复推荐
        checkAppfileAndRepeatThenSend();
    }

    // 处理推荐操作前，对简历做锁定后的回调事件处理
    public void handleLockAppfileClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // The lock tip returns the ids of files that passed locking; null stops the chain.
        List<Long> appfileList = (List<Long>) closedCallBackEvent.getReturnData();
        if (null == appfileList) {
            return;
        }
        // 校验是否有重复推荐，若有打开重复推荐页面
        // 若重复推荐页面选择继续推荐，锁定的简历数据传递到重复推荐页面
        // 若锁定简历失败，锁定成功的简历传递到重复推荐页面
        // 若没有重复推荐，直接保存并关闭本页面
        Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appfileList);
        if (pair.getLeft()) {
            FormShowParameter parameter = pair.getRight();
            // Stores those ids on the repeat page as JSON under "successPkIds", the same key
            // handleRepeatRecommClosedCallBackEvt reads from that page's return data.
            parameter.setCustomParam("successPkIds", SerializationUtils.toJsonString(appfileList));
            this.getView().showForm(parameter);
        } else {
            ResumefilterBusinessHelper.saveModelAndClosePage(null, this.getView(), appfileList);
        }
    }

    /**
     * Builds the modal "tsirm_notifynoemail" page with the missing-email names, presentee ids and
     * file ids; its close comes back under "checkemail".
     */
    public FormShowParameter generateCheckEmailForm(String presenteeWithoutEmail) {
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(getView());
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(getView());
        Map<String, Object> customParamMap = new HashMap<String, Object>(16);
        customParamMap.put("presenteeWithoutEmailList", presenteeWithoutEmail);
        customParamMap.put("presenteeIdList", presenteeIdList);
        customParamMap.put("appfileids", appFileIds);
        CloseCallBack closeCallBack = new CloseCallBack(this, "checkemail");
        return GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifynoemail", true, customParamMap, ShowType.Modal, closeCallBack);
    }

    /**
     * Returns (true, modal form) when any file was already recommended to the presentees. It
     * returns (false, null) when presenteeIdList is null or there are no repeats, so callers must
     * test the left side before using the right.
     */
    public Pair<Boolean, FormShowParameter> checkRepeatRecommend(List<Long> appFileIds) {
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(getView());
        if (null == presenteeIdList) {
            return Pair.of(false, null);
        }
        List<Long> repeatRecommendList = resumeFilterHelper.generateRepeatRecommendList(presenteeIdList, appFileIds);
        if (!repeatRecommendList.isEmpty()) {
            Map<String, Object> customParam = new HashMap<String, Object>(16);
            // Sent to the page as a JSON string, while handleRepeatRecommClosedCallBackEvt casts
            // "repeatRecommendList" from the return data to a list.
            customParam.put("repeatRecommendList", SerializationUtils.toJsonString(repeatRecommendList));
            CloseCallBack closeCallBack = new CloseCallBack(this, "repeatRecommend");
            FormShowParameter checkRepeatRecomForm = GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifyrepeatrecom", true, customParam, ShowType.Modal, closeCallBack);
            return Pair.of(true, checkRepeatRecomForm);
        }
        return Pair.of(false, null);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only the first change row is read.
        ChangeData changeData = evt.getChangeSet()[0];
        if (HRStringUtils.equals(name, "txtfilterremarks")) {
            // Replaces a null or blank value with a single space unless it is already exactly " ".
            // For example, "" or two spaces become " ", while " " goes on to the template update.
            if ((changeData.getNewValue() == null || HRStringUtils.isBlank(changeData.getNewValue().toString()))
                    && !" ".equals(changeData.getNewValue())) {
                // The space set here comes back through this method, which passes it on.
                this.getModel().setValue("txtfilterremarks", " ");
                return;
            }
            FormShowParameter msgTplParameter = CfgMessageService.getMsgTplParameter(getView());
            // The value is HTML-encoded before it becomes "filtermark"; if the encoded value is
            // blank, " " is used instead.
            msgTplParameter.setCustomParam("filtermark", HRStringUtils.isBlank(SecurityUtils.htmlEncode(changeData.getNewValue().toString())) ? " " : SecurityUtils.htmlEncode(changeData.getNewValue().toString()));
            msgTplParameter.setCustomParam("businessObject", this.getModel().getDataEntity(true));
            // Finds the template child page by its page id and caches the updated custom params on
            // it.
            IFormView msgTplView = this.getView().getView(msgTplParameter.getPageId());
            msgTplView.cacheFormShowParameter();
        } else if (HRStringUtils.equals(name, "presentee")) {
            DynamicObjectCollection newValue = (DynamicObjectCollection) this.getModel().getValue("presentee");
            // Placeholder text used as the processor name when presentee is empty.
            String processorName = ResManager.loadKDString("{筛选处理人姓名}", "FilterRecommendEdit_5", "tsc-tsirm-formplugin", new Object[0]);
            //默认一个
            if (CollectionUtils.isNotEmpty(newValue)) {
                // Only the first presentee's name is used; each multi-value entry holds its user
                // under "fbasedataid".
                DynamicObject user = (DynamicObject) newValue.get(0).get("fbasedataid");
                processorName = user.getString("name");
            }
            FormShowParameter msgTplParameter = CfgMessageService.getMsgTplParameter(getView());
            msgTplParameter.setCustomParam("filterprocessor", processorName);
            msgTplParameter.setCustomParam("businessObject", this.getModel().getDataEntity(true));
            IFormView msgTplView = this.getView().getView(msgTplParameter.getPageId());
            msgTplView.cacheFormShowParameter();
            // “推荐给”改变后，“筛选结果”为空时重置为空格
            if (this.getModel().getValue("txtfilterremarks") == null || HRStringUtils.isBlank(this.getModel().getValue("txtfilterremarks").toString())) {
                this.getModel().setValue("txtfilterremarks", " ");
            }
            // Sends the template view's queued actions so the client shows the updated template.
            this.getView().sendFormAction(msgTplView);

        } else if (HRStringUtils.equals(name, "filterhrperson")) {
            // The chosen HR persons are converted to user ids through the HR service, and those
            // ids become the presentees.
            DynamicObjectCollection presenteeList = (DynamicObjectCollection) this.getModel().getValue("filterhrperson");

            List<Long> ids = presenteeList.stream().map((presentHr) -> {
                return presentHr.getLong("fbasedataid_id");
            }).collect(Collectors.toList());

            Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
            idMaps.put("employee",ids);
            // The request map is keyed "employee". The result gives "success", and under "data" a
            // map whose values hold the user id under "user"; when "success" is false, presentee
            // is left unchanged.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{
                    idMaps});
            if ((boolean) result.get("success")) {
                Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
                // User ids are collected in the iteration order of the data map's values.
                List<Long> intverIds = data.values().stream().map(stringLongMap -> (stringLongMap.get("user"))).collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
                // 设置推荐给的人
                this.getModel().setValue("presentee", intverIds.toArray());
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("btnok".equals(itemKey)) {
            // Cancel is first set from the permission check; later checks only ever set it to
            // true, so a denial here stands.
            evt.setCancel(!AppFileHelper.hasPerm(AppFileOperateEnum.FILTER, getView()));
            List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(getView());
            List<String> msgList = AppFileFlowLockHelper.checkAppFileIsGrayLock(appFileIds, AppFileOperateEnum.FILTER.getOpName().loadKDString());
            if (ObjectUtils.isNotEmpty(msgList)) {
                evt.setCancel(true);
                // With two messages, the first is the confirm text and the second its detail,
                // shown as a toast with no callback; one message is shown as an error.
                if(msgList.size() > 1) {
                    this.getView().showConfirm(msgList.get(0), msgList.get(1), MessageBoxOptions.Toast, ConfirmTypes.Default, null);
                } else {
                    this.getView().showErrorNotification(msgList.get(0));
                }
            } else {
                // 校验交付人交付范围
                String myHandle = (String) this.getView().getFormShowParameter().getCustomParam("chanrgrange");
                if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle)) {
                    if (!AppFilePermissionHelper.inMyHandPermission(appFileIds)) {
                        evt.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行推荐筛选。", "FilterRecommendEdit_3", "tsc-tsirm-formplugin", new Object[0]));
                    }
                }
            }

            // The template checks run even if an earlier check already cancelled; they are skipped
            // when no template page id is cached or no view is found.
            String childViewPageId = this.getView().getPageCache().get("cache_msg_tpl_page_id");
            if (HRStringUtils.isBlank(childViewPageId)) {
                return;
            }
            IFormView childView = this.getView().getView(childViewPageId);
            if (null == childView) {
                return;
            }
            // Fields are checked in order: template, then channel, then email theme; the first
            // missing one shows a tip, cancels and stops.
            Object msgTemplate = childView.getModel().getValue("msgtemplate");
            if (null == msgTemplate) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知模板”。", "FilterRecommendEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Object msgChannelList = childView.getModel().getValue("msgchannellist");
            if (null == msgChannelList) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。", "FilterRecommendEdit_1", "tsc-tsirm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Object emailTheme = childView.getModel().getValue("emailtheme");
            if (null == emailTheme || HRStringUtils.isBlank(emailTheme.toString())) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“邮件主题”。", "FilterRecommendEdit_2", "tsc-tsirm-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }
}
