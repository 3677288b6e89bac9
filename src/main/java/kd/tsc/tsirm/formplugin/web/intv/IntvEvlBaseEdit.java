/*
 * Drives an interview evaluation form. On load it reads the caller's custom parameters to pick a
 * mode (preview, select, view or edit) and builds the questionnaire tree from dimension, question
 * and option records. In view and edit it also fills in stored answers, then hands the tree to a
 * custom control as JSON. Button clicks push a random-valued save or submit token to that control,
 * which answers through customEvent; the answer is cached and the matching operation is invoked.
 * Before each operation the stored evaluation status is re-checked, and submit requires a
 * confirmation dialog whose Yes re-invokes submit with a confirm variable. The page-cache flags
 * isUpdata and isConfirmedClose, set by edits, uploads, operations and the close dialog, decide
 * whether closing asks first.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvevlansHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;

import org.apache.commons.lang3.StringUtils;

/**
 * <h3>面试评价编辑插件</h3>
 */
public class IntvEvlBaseEdit extends HRDataBaseEdit implements ClickListener, UploadListener {
    /**
     * Also serves as the callback id of the submit confirmation dialog, so confirmCallBack
     * matching this key handles submit confirmation, not the save button.
     */
    private final static String KEY_BTNSAVE = "btnsave";
    public static final String CHANGE = "change";
    public static final String INTVSTS = "intvsts";
    public static final String CONFIRM = "confirm";
    public static final String INTVEVLRSLT = "intvevlrslt";
    /**
     * Binds operation keys to handlers for beforeDoOperation to dispatch; the map's field
     * initializer runs before this body although it is declared below, so these puts land in an
     * existing map.
     */
    public IntvEvlBaseEdit() {
        OPERATE_KEY.put("save", this::save);
        OPERATE_KEY.put("submit", this::submit);
    }

    private static final Log logger = LogFactory.getLog(IntvEvlBaseEdit.class);

    // 每个插件实例持有自己的操作处理器
    private final HashMap<String, Consumer<BeforeDoOperationEventArgs>> OPERATE_KEY = new HashMap<>(4);

    /**
     * Wires the save and submit buttons to click and the attachment panel to afterUpload, so that
     * uploads count as unsaved changes.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(KEY_BTNSAVE);
        // 添加按钮点击事件
        this.addClickListeners("btnsubmit", KEY_BTNSAVE);
        AttachmentPanel panel = this.getView().getControl("attachmentpanelap");
        panel.addUploadListener(this);
    }

    /**
     * New data goes through the same initialization as loaded data that carries custom parameters.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        initData();
    }

    /**
     * 关闭或取消按钮父界面隐藏问题
     */
    @Override
    public void afterLoadData(EventObject evt) {
        // Starts every load in ADDNEW; pageTypeHandle, reached later through initHandle, switches
        // view mode to VIEW and edit mode to EDIT.
        this.getView().setStatus(OperationStatus.ADDNEW);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Any non-null showTitle hides the title panel; it shows only when the caller passes no
        // such parameter.
        this.getView().setVisible(customParams.get("showTitle") == null, "flexpanelap2");
        // The mere presence of showCloseAndCancel marks embedded use throughout the class: buttons
        // are hidden, data is not returned to the parent, and closing is cancelled while a parent
        // view exists.
        if (customParams.get("showCloseAndCancel") != null) {
            this.getView().setVisible(false, "btncancel","btnclose");
        }
        initHandle(customParams);
    }

    /**
     * An empty parameter map leaves the form unfilled; with a null message the following
     * messageHandle shows nothing.
     */
    public void initHandle(Map<String, Object> customParams) {
        if (customParams.size() > 0) {
            initData();
            this.getModel().getDataEntity();
            String message = null;
            this.messageHandle(message);
        }
    }

    /**
     * Shows any non-null message as an error except the localized already-evaluated text, which is
     * not reported here.
     */
    public void messageHandle(String message) {
        if (message != null &&
                !HRStringUtils.equals(message, ResManager.loadKDString("面试任务已评价。", "IntvEvlBaseEdit_0", "tsc-tsirm-formplugin", new Object[0])))
            this.getView().showErrorNotification(message);
    }


    /**
     * Reloads the stored record by id on every operation rather than trusting the in-memory model,
     * so an evaluation completed meanwhile by someone else stops this save or submit.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        DynamicObject intvObj = this.getModel().getDataEntity();
        // 若面试任务被其他人评价了，则面试评价页面不可请用
        DynamicObject byId = IntvEvlHelper.getInstance().findById(intvObj.getLong("id"));
        String message = IntvEvlHelper.getInstance().checkIntvEvlStatus(byId);
        messageHandle(args, operate, message);
    }

    /**
     * A non-null message means the status check failed: the action buttons are hidden and the
     * operation is cancelled before any handler runs.
     */
    public void messageHandle(BeforeDoOperationEventArgs args, FormOperate operate, String message) {
        if (message != null){
            this.getView().setVisible(Boolean.FALSE, "btnsubmit","btnsave","btncancel");
            this.getView().showErrorNotification(message);
            args.setCancel(true);
            return;
        }

        // Only keys registered in the constructor map (save, submit) get a handler; other
        // operations pass through unchanged.
        Consumer<BeforeDoOperationEventArgs> consumer = OPERATE_KEY.get(operate.getOperateKey());
        if (consumer != null) {
            // On the agent entity, the agent_evl view operation is invoked first and a false
            // result cancels before the handler runs.
            if ("tsirm_intvevl_agent".equals(this.getView().getEntityId()) && !IntvOperateUtils.invokeOperate(this.getView(), "agent_evl")) {
                args.setCancel(true);
                return;
            }
            consumer.accept(args);
        }
    }



    /**
     * Clicks do not save directly; they send the custom control a one-key map whose new random
     * value makes each payload differ from the last, and the control replies through customEvent.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, KEY_BTNSAVE)){
            CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
            Map data = new HashMap();
            data.put("save",new SecureRandom().nextInt());
            customcontrol.setData(data);
        }else if (HRStringUtils.equals(key,"btnsubmit")){
            CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
            Map data = new HashMap();
            data.put("submit",new SecureRandom().nextInt());
            customcontrol.setData(data);
        }
    }
    /**
     * Acts only in edit mode, only for the custom control and only on non-empty arguments; the
     * arguments are cached first because createOperateOption and submit read them from the page
     * cache.
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        if(HRStringUtils.isNotEmpty(evt.getEventArgs())
                && HRStringUtils.equals(evt.getKey(), "customcontrolap")
                && HRStringUtils.equals(getUrlParam("sourceType"), "edit")){
            getPageCache().put("customlabeldata",evt.getEventArgs());
            operateHandle(evt.getEventName());
        }
    }

    /**
     * "save" and "submit" invoke the operation of the same name, carrying the cached control data;
     * "cache" only marks the form modified; other names do nothing.
     */
    public void operateHandle(String eventName) {
        // 自定义控件处理事件
        if(eventName.equals("save")){
            opSave("save",createOperateOption());
        }else if(HRStringUtils.equals(eventName,"submit")){
            opSave("submit",createOperateOption());
        } else if (HRObjectUtils.equals(eventName, "cache")) {
            // 内容有变化时标记为已修改
            this.getPageCache().put("isUpdata", "1");
        }

    }


    /**
     * All field changes go through changeHandle, so new tracked fields belong there.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();
        changeHandle(fieldName);
    }

    /**
     * Choosing a result hides the missing-result tip that visibleHandle shows on submit; both the
     * result and the interview content mark unsaved changes, and other fields are ignored.
     */
    public void changeHandle(String fieldName) {
        if (HRStringUtils.equals(fieldName, "intvevlrslt")) {
            this.getView().setVisible(Boolean.FALSE, "intvrsetip");
            this.getPageCache().put("isUpdata", "1");
        } else if (HRStringUtils.equals(fieldName, "interviewcontent")) {
            this.getPageCache().put("isUpdata","1");
        }
    }

    /**
     * An upload counts as a change, so closing afterwards asks for confirmation.
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        this.getPageCache().put("isUpdata", "1");
    }

    @Override
    public void afterRemove(UploadEvent evt) {

    }

    /**
     * 弹窗处理
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer acts; Cancel leaves the form as it was.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
            if (HRStringUtils.equals(KEY_BTNSAVE, messageBoxClosedEvent.getCallBackId())){
                // The agent_evl check is repeated here because this submit is a new operation
                // invocation.
                if ("tsirm_intvevl_agent".equals(this.getView().getEntityId()) && !IntvOperateUtils.invokeOperate(this.getView(), "agent_evl")) {
                    return;
                }
                OperateOption operateOption = createOperateOption();
                // The confirm variable tells submit that the dialog was already answered, so the
                // second pass runs through instead of asking again.
                operateOption.setVariableValue(CONFIRM, "true");
                opSave("submit", operateOption);
            } else if (HRStringUtils.equals("closeConfirm", messageBoxClosedEvent.getCallBackId())) {
                // Marking the close as confirmed lets the beforeClosed triggered by close() pass
                // without showing the dialog again.
                this.getPageCache().put("isConfirmedClose", "1");
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                if (customParams.get("showCloseAndCancel") != null) {
                    this.getView().setVisible(false, "btnsave","btncancel","btnsubmit","btnclose");
                    this.getView().setStatus(OperationStatus.VIEW);
                }
                this.getView().close();
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();

        // Starts with change set to false; only a successful submit turns it true and adds the
        // evaluation values.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put(CHANGE, Boolean.FALSE);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (HRStringUtils.equals(operateKey, "submit")) {
            // 评价提交操作成功后，返回参数给主页面
            OperationResult opResult = evt.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                map.put(CHANGE, Boolean.TRUE);
                Object evlCont = this.getModel().getValue("interviewcontent");
                map.put("interviewcontent", evlCont);
                Object intvRslt = this.getModel().getValue(INTVEVLRSLT);
                Object intvEvlTime = this.getModel().getValue("interviewevaluationtime");
                Object interviewstatus = this.getModel().getValue("interviewstatus");
                // Reads the arranged interview's status from storage rather than from this form's
                // model.
                Long argId = this.getModel().getDataEntity().getDynamicObject("argintv").getLong("id");
                DynamicObject dynamicObject = ArgIntvHelper.selectById(argId, "tsirm_argintv");
                Object intvsts = dynamicObject.get("interviewstatus");

                map.put(INTVEVLRSLT, intvRslt);
                map.put("interviewevaluationtime", intvEvlTime);
                map.put("interviewstatus", interviewstatus);
                map.put(INTVSTS, intvsts);
                // Suppresses the platform's default success message for submit.
                evt.getOperationResult().setShowMessage(false);
                // Any exception in the record-writing steps, including an empty task query making
                // index zero fail, is only logged, so the form is still locked and results are
                // still returned.
                try {
                    DynamicObject intv = this.getModel().getDataEntity(true);
                    IntvOpRecordService.getInstance().intvOp(Collections.singletonList(intv));
                    // 获取面试任务id
                    long appfileTaskID = this.getModel().getDataEntity().getDynamicObject("appfiletask").getLong("id");
                    DynamicObject[] queryAppfiletasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(
                            "id,application,intvevlstatus,argintv"
                            , new QFilter("id", "=", appfileTaskID));
                    DynamicObject queryAppfiletask = queryAppfiletasks[0];
                    DynamicObject application = queryAppfiletask.getDynamicObject("application");// 投递简历
                    // 流程接口需要面试题目tite & 面试评价结果信息
                    String title = queryAppfiletask.getDynamicObject("argintv").getString("interviewtitle");
                    String intvevlstatus = queryAppfiletask.getString("intvevlstatus");// 面试评价结果信息
                    String status;
                    // Maps the task's evaluation status: null or empty records nothing; "A"
                    // records the pass text, "B" the fail text and any other value the pending
                    // text, each with the application and interview title.
                    if(null==intvevlstatus||intvevlstatus.isEmpty()){}
                    else if (intvevlstatus.equals("A")){
                        status = ResManager.loadKDString("通过", "IntvEvlBaseEdit_10", "tsc-tsirm-formplugin", new Object[0]);
                        IntvOpRecordService.getInstance().autoPathOR(application,status,title);
                    }else if (intvevlstatus.equals("B")){
                        status = ResManager.loadKDString("不通过", "IntvEvlBaseEdit_11", "tsc-tsirm-formplugin", new Object[0]);
                        IntvOpRecordService.getInstance().autoPathOR(application,status,title);
                    }else {
                        status = ResManager.loadKDString("待定", "IntvEvlBaseEdit_12", "tsc-tsirm-formplugin", new Object[0]);
                        IntvOpRecordService.getInstance().autoPathOR(application, status, title);
                    }

                } catch (Exception e) {
                    logger.error("【interview evaluation error】 : ", e);
                }
                // Only a successful submit clears the changes and locks the form; a failed one
                // stays editable.
                this.getPageCache().put("isUpdata", "0");
                if (customParams.get("showCloseAndCancel") == null)
                    this.getView().returnDataToParent(map);


                // Locks the form after a successful submit and marks the close confirmed, so
                // closing afterwards does not ask about unsaved changes.
                this.getView().setVisible(false, "btnsave","btncancel","btnsubmit","btnclose");
                this.getView().setStatus(OperationStatus.VIEW);

                this.getPageCache().put("isConfirmedClose", "1");

                // In embedded use the parent is updated instead: its time/address and AI question
                // panels are hidden, it goes to VIEW and is refreshed, and sendFormAction pushes
                // these changes to the parent's client.
                if (customParams.get("showCloseAndCancel") != null) {
                    this.getView().setVisible(false, "btnsave","btncancel","btnsubmit","btnclose");
                    this.getView().setStatus(OperationStatus.VIEW);
                    IFormView parentView = this.getView().getParentView();
                    Optional.ofNullable(parentView).ifPresent(v -> {
                        parentView.setVisible(false, "timeaddressflex","aiquestionflex");
                        parentView.setStatus(OperationStatus.VIEW);
                        parentView.invokeOperation("refresh");
                        this.getView().sendFormAction(parentView);
                    });
                }
            }

        } else if (HRStringUtils.equals(operateKey, "save")) {
            // 面试评价保存变更单标志，则不弹窗直接退出
            this.getPageCache().put("isUpdata", "0");
        }
        // Outside embedded use the map goes back for every operation, including save and a failed
        // submit, where change stays false.
        if (customParams.get("showCloseAndCancel") == null)
            this.getView().returnDataToParent(map);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // Skipping the platform's own change check leaves the decision to this plugin's page-cache
        // flags below.
        evt.setSkipNoField(true);
        // 不做数据变更校验
        this.getModel().setDataChanged(false);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // In embedded use with a parent view, closing is always cancelled; the checks below may
        // still show the dialog.
        if(customParams.get("showCloseAndCancel") != null){
            IFormView parentView = this.getView().getParentView();
            Optional.ofNullable(parentView).ifPresent(v->{
                evt.setCancel(true);
            });
        }
        // 点击关闭按钮时 预览、不做修改回退出面试评价、修改未保存。但在父界面点击评价的过程中，不需要校验关闭
        if (!HRStringUtils.equals(getPageCache().get("isConfirmedClose"), "1") && !HRStringUtils.equals(getPageCache().get("isUpdata"), "0")
                && !HRStringUtils.equals(getUrlParam("sourceType"), "preview")
                && !HRStringUtils.equals(getUrlParam("sourceType"), "select")
        ) {
            // Asks only when the close is not yet confirmed, isUpdata is anything but "0" (a
            // missing flag counts as changed), and the mode is neither preview nor select; Yes
            // returns through the closeConfirm callback.
            evt.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "IntvEvlBaseEdit_1", "tsc-tsirm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("closeConfirm", this)
            );
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The evaluation form id passed by the caller is stored on the model.
        Object intvevlqunrID = this.getView().getFormShowParameter().getCustomParam("evlFormId");
        this.getModel().setValue("intvevlqunrid", intvevlqunrID);
        // 隐藏面试结果提示
        this.getView().setVisible(Boolean.FALSE, "intvrsetip");
        // Flags are reset after the model value is set and before the form is filled, so load-time
        // setup starts from unmodified and unconfirmed.
        setCurPageCache();
        fillEvlForm();

        // 若面试状态为C,显示附件信息
        String interviewStatus = getModelValStr("interviewstatus");
        // Only in status "C" are the saved attachments read from the agent entity and written
        // straight into the panel's client value "v".
        if ("C".equals(interviewStatus)) {
            Object intvevlId = getModelVal("id");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_intvevl_agent", intvevlId, "attachmentpanelap");
            AttachmentPanel attachPanel = this.getView().getControl("attachmentpanelap");
            IClientViewProxy proxy = attachPanel.getView().getService(IClientViewProxy.class);
            proxy.setFieldProperty(attachPanel.getKey(), "v", attachments);
        }
    }

    private void setCurPageCache() {
        // 初始化修改标志与关闭确认标志
        this.getPageCache().put("isUpdata", "0");
        this.getPageCache().put("isConfirmedClose", "0");
    }

    /**
     * 填充评价表单
     */
    private void fillEvlForm() {
        // Reads the page mode and ids from custom parameters via getUrlParam, so missing ones
        // arrive as empty strings.
        String pageType = getUrlParam("sourceType");
        String evlId = getUrlParam("evlId");
        String evlFormId = getUrlParam("evlFormId");
        String customEvtName = "initData";
        Gson gson = new Gson();
        String evlJson = pageTypeHandle(pageType, evlId, evlFormId, gson,customEvtName);
        CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
        Map customParam = new HashMap();
        // View mode sends the tree under the initDataView key; every other mode uses initData.
        if ("view".equals(pageType)) {
            customEvtName = "initDataView";
        }
        // An empty result, as for an unknown mode or preview data without content, is sent as an
        // empty JSON array.
        customParam.put(customEvtName, HRStringUtils.isEmpty(evlJson) ? "[]" : evlJson);
        customcontrol.setData(customParam);
    }

    /**
     * Returns the evaluation JSON for the mode and sets titles, visibility and status to match; an
     * unknown mode returns an empty string and only the embedded-mode hiding below applies.
     */
    public String pageTypeHandle(String pageType, String evlId, String evlFormId, Gson gson,String customEvtName) {
        String evlJson = "";
        if (HRStringUtils.equals(pageType, "preview")) {
            // 预览
            Map<String, String> previewData = (Map) this.getView().getFormShowParameter().getCustomParam("previewData");
            this.getModel().setValue("evltitle", previewData.get("name"));
            this.getModel().setValue("evldesc", previewData.get("desc"));
            evlJson = previewData.get("content");
            this.getView().setVisible(Boolean.TRUE, "operatepanel","btnclose");
            Map<String, Object> cstylesMap = new HashMap<>(16);
            // Preview and select apply the same cstyles value to the custom control and the flex
            // panel; view disables the flex panel instead.
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
            this.getView().updateControlMetadata("customcontrolap",cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7",cstylesMap);
        } else if (HRStringUtils.equals(pageType, "select")) {
            // 面试安排中直接选评价维度
            List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
            setEvlFormTitle(evlFormId);
            evlJson = gson.toJson(evlConfigData, List.class);
            Map<String, Object> cstylesMap = new HashMap<>(16);
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
            this.getView().updateControlMetadata("customcontrolap",cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7",cstylesMap);
        } else if (HRStringUtils.equals(pageType, "view")) {
            // 列表中查看
            List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
            setEvlFormTitle(evlFormId);
            // View and edit overlay stored answers onto the freshly built configuration, so the
            // control shows earlier entries.
            evlConfigData = setResToEvlFormSys(evlId, evlFormId, evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(Boolean.FALSE, "btnsubmit","btnsave","btncancel");
            this.getView().setVisible(Boolean.TRUE, "operatepanel","btnclose"); // 靠右展示操作
            this.getView().setEnable(Boolean.FALSE, "flexpanelap7");
            this.getView().setStatus(OperationStatus.VIEW);
        } else if (HRStringUtils.equals(pageType, "edit")) {
            // 列表中评价
            List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
            setEvlFormTitle(evlFormId);
            evlConfigData = setResToEvlFormSys(evlId, evlFormId, evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(Boolean.FALSE, "btnclose"); // 靠右展示操作
            // Edit is the only mode that shows submit, save and cancel; the close button is
            // hidden.
            this.getView().setVisible(Boolean.TRUE, "operatepanel","btnsubmit","btnsave","btncancel"); // 靠右展示操作
            this.getView().setStatus(OperationStatus.EDIT);
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Runs after the mode branches, so embedded use hides cancel and close whatever the mode
        // set.
        if (customParams.get("showCloseAndCancel") != null) {
            this.getView().setVisible(false, "btncancel","btnclose");
        }
        return evlJson;
    }

    public void setEvlFormTitle(String evlFormId) {
        // When no questionnaire is found, the title and description stay as they were.
        DynamicObject evlFormData = QuestionnaireHelper.findQuestionnaireById(evlFormId);
        if (evlFormData != null) {
            this.getModel().setValue("evltitle", evlFormData.getString("name"));
            this.getModel().setValue("evldesc", evlFormData.getString("description"));
        }
    }

    private String getUrlParam(String attr) {
        Object res = this.getView().getFormShowParameter().getCustomParam(attr);
        // Null or empty values become "", everything else its string form, so callers can compare
        // without null checks.
        return HRObjectUtils.isEmpty(res) ? "" : res + "";
    }

    /**
     * 获取评价表单配置数据
     */
    public List<InspectDimensGroup> getEvlConfigData(String evlId) {
        // Builds a three-level tree (dimension, question, option) for the given questionnaire id.
        DynamicObject[] inspects = QuestionnaireHelper.findInspectDimOpByQuestionnaireId(evlId);
        List<InspectDimensGroup> evalForm = new ArrayList<>(inspects.length);
        // The subject and option lists are scratch buffers reused across iterations; each level
        // copies them, sorted, into a new list and then clears them, so groups never share
        // entries.
        List<SubjectGroup> subjects = new ArrayList<>();
        List<OptionGroup> options = new ArrayList<>();
        for (DynamicObject inspect : inspects) {
            // 考核维度组
            InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
            inspectDimensGroup.setId(inspect.getString("id"));
            inspectDimensGroup.setTitle(inspect.getString("name"));
            inspectDimensGroup.setDescription(inspect.getString("description"));
            inspectDimensGroup.setIndex(inspect.getInt("index"));
            DynamicObjectCollection questionentry = inspect.getDynamicObjectCollection("questionentry");
            for (DynamicObject question : questionentry) {
                //考核题目组
                SubjectGroup subjectGroup = new SubjectGroup();
                subjectGroup.setqId(question.getString("id"));
                subjectGroup.setqTitle(question.getString("questioncontent"));
                subjectGroup.setqDesc(question.getString("questiondesc"));
                subjectGroup.setIsReqComment(question.getBoolean("requiredcomment"));
                subjectGroup.setIsRequired(question.getBoolean("required"));
                // Maps the stored question type code to its strategy's type name;
                // subjectTypeHandle later treats the name simpleAnswer as free text.
                subjectGroup.setType(QuestionContext.getStrategyMap()
                        .get(question.getString("questiontype")).getQuestionTypeName());
                subjectGroup.setIsHaveComment(question.getBoolean("enablecomment"));
                subjectGroup.setIndex(question.getInt("seq"));
                DynamicObjectCollection optionsubentry = question.getDynamicObjectCollection("optionsubentry");
                addOptionGroup(optionsubentry, options);
                // Options are sorted by seq; the stream sort is stable, so equal indexes keep load
                // order.
                subjectGroup.setItems(options.stream().sorted(Comparator.comparing(OptionGroup::getIndex)).collect(Collectors.toList()));
                options.clear();
                subjects.add(subjectGroup);
            }
            inspectDimensGroup.setContent(subjects.stream().sorted(Comparator.comparing(SubjectGroup::getIndex)).collect(Collectors.toList()));
            subjects.clear();
            evalForm.add(inspectDimensGroup);
        }
        // Dimensions are returned sorted by index; for example, indexes 2 and 1 come back as 1
        // then 2.
        return evalForm.stream().sorted(Comparator.comparing(InspectDimensGroup::getIndex)).collect(Collectors.toList());
    }

    /**
     * Appends to the caller's list without clearing it; getEvlConfigData clears it after each
     * question.
     */
    private void addOptionGroup(DynamicObjectCollection optionsubentry, List<OptionGroup> options) {
        for (DynamicObject option : optionsubentry) {
            OptionGroup optionGroup = new OptionGroup();
            optionGroup.setsId(option.getString("id"));
            optionGroup.setName(option.getString("optionname"));
            optionGroup.setIndex(option.getInt("seq"));
            options.add(optionGroup);
        }
    }

    /**
     * 展示历史评价数据
     */
    private List<InspectDimensGroup> setResToEvlFormSys(String evlId, String evlFormId, List<InspectDimensGroup> evlConfigData) {
        // 面试评价结果
        DynamicObject[] resDatas = IntvevlansHelper.findIntevVlans(evlId, evlFormId);
        // Each stored answer must name a dimension and question present in the current
        // configuration; the get calls throw if either id is missing.
        for (DynamicObject resData : resDatas) {
            // 维度组id
            String inspectdimId = resData.getString("inspectdim");
            // 考核题目id
            String inspectquId = resData.getString("inspectqu");
            // 定位维度组
            InspectDimensGroup inspectDimensGroup = evlConfigData
                    .stream()
                    .filter(inspectItem -> HRStringUtils.equals(inspectItem.getId(), inspectdimId))
                    .findFirst()
                    .get();
            // 定位考核题目
            SubjectGroup subjectGroup = inspectDimensGroup.getContent()
                    .stream()
                    .filter(subjectItem -> HRStringUtils.equals(subjectItem.getqId(), inspectquId))
                    .findFirst()
                    .get();
            // 填充评价结果
            String subjectType = subjectGroup.getType();
            subjectTypeHandle(resData, subjectGroup, subjectType);
        }
        return evlConfigData;
    }

    /**
     * simpleAnswer copies the stored text; every other type is handled as single choice: the
     * comment is copied and the option whose id matches suboption is marked checked, and that
     * option must exist.
     */
    public void subjectTypeHandle(DynamicObject resData, SubjectGroup subjectGroup, String subjectType) {
        if (HRStringUtils.equals(subjectType, "simpleAnswer")) {
            // 单行文本
            subjectGroup.setSubAnswer(resData.getString("subanswer"));
        } else {
            // 单项选择
            subjectGroup.setSubComment(resData.getString("comment"));
            String optionId = resData.getString("suboption");
            // 定位选项
            OptionGroup optionGroup = subjectGroup.getItems().stream()
                    .filter(optionItem -> HRStringUtils.equals(optionItem.getsId(), optionId))
                    .findFirst()
                    .get();
            optionGroup.setChecked(Boolean.TRUE);
        }
    }

    /**
     * 保存评价表单
     */

    private void save(BeforeDoOperationEventArgs args) {
        // 已被修改成当前类customEvent事件内执行
    }

    /**
     * Reads the control's validation result from the page cache, where customEvent put it before
     * invoking submit.
     */
    private void submit(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // 获取自定义控件数据
        String customlabeldata = getPageCache().get("customlabeldata");
        // 判断逻辑
        Gson gson = new Gson();
        // Gson parses into a map here, so isTestPass arrives as a Boolean and notFillDimens, when
        // present, as an ArrayList.
        Map<String, Object> evlResData = gson.fromJson(customlabeldata, Map.class);
        // 确定是否必填
        Object intvevlrslt = this.getModel().getValue(INTVEVLRSLT);
        // Shows the missing-result tip when no evaluation result is chosen; changeHandle hides it
        // again once one is picked.
        visibleHandle(intvevlrslt);
        Boolean intvRes = HRObjectUtils.isEmpty(this.getModel().getValue(INTVEVLRSLT));
        // 根据自定义控件的校验结果进行评价判断
        if ((Boolean) evlResData.get("isTestPass") && !intvRes) {
            // 展示确认
            RefObject<String> afterConfirm = new RefObject<>();
            // The confirm variable exists only on the pass re-invoked from confirmCallBack;
            // otherwise the dialog is shown and this attempt is cancelled.
            if (!operate.getOption().tryGetVariableValue(CONFIRM, afterConfirm)) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(KEY_BTNSAVE, this);
                this.getView().showConfirm(ResManager.loadKDString("提交后不可修改，确认提交？", "IntvEvlBaseEdit_3", "tsc-tsirm-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel,
                        confirmCallBackListener);
                args.setCancel(true);
            }
        } else {
            // A failed check lists what is missing and cancels; for example, unfilled dimensions A
            // and B plus an empty result give "A、B、" followed by the localized result label.
            ArrayList<String> dimensArr = new ArrayList<>();
            dimensArr = getDimensArrHandle(evlResData, intvRes, dimensArr);
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写%s。", "IntvEvlBaseEdit_2", "tsc-tsirm-formplugin", new Object[]{StringUtils.join(dimensArr, "、")}));
            args.setCancel(true);
        }
    }

    /**
     * Replaces the given list with the control's notFillDimens when present, then appends the
     * localized result label when the result is empty.
     */
    public ArrayList<String> getDimensArrHandle(Map<String, Object> evlResData, Boolean intvRes, ArrayList<String> dimensArr) {
        if (evlResData.get("notFillDimens") != null) {
            dimensArr = (ArrayList<String>) evlResData.get("notFillDimens");
        }
        if (intvRes) {
            dimensArr.add(ResManager.loadKDString("评价题目", "IntvEvlBaseEdit_4", "tsc-tsirm-formplugin", new Object[0]));
        }
        return dimensArr;
    }

    /**
     * Only ever shows the tip; hiding it is left to changeHandle and initData.
     */
    public void visibleHandle(Object intvevlrslt) {
        if (HRObjectUtils.isEmpty(intvevlrslt)) {
            this.getView().setVisible(Boolean.TRUE, "intvrsetip");
        }
    }

    /**
     * Invokes the operation through the view, so beforeDoOperation and afterDoOperation run for
     * it.
     */
    private void opSave(String option, OperateOption operateOption) {
        this.getView().invokeOperation(option, operateOption);
    }

    /**
     * Carries the cached control data as the customlabeldata variable of the operation option.
     */
    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("customlabeldata", getPageCache().get("customlabeldata"));
        return operateOption;
    }
}
