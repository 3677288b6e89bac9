/*
 * Builds an interviewer's detail page for one interview task. getResumeAndAppFile resolves the
 * resume, application, interviewer and interview task, either from a workflow task (taskId) or
 * from the page's custom parameters. afterBindData first checks that the current user is that
 * interviewer and has an evaluation record for the application. It then embeds the resume and
 * assessment subforms and loads the evaluation questionnaire in edit or view mode. It also shows
 * the interview time and address or the result, plus the AI panels. The page cache carries
 * appFileId, intvTaskId and subform page ids to later requests, so confirmCallBack relies on
 * afterBindData having run first on the same page.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.service.InterviewerService;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Form plugin whose work happens in afterBindData; the other handlers react to refresh, position
 * clicks, the regenerate confirmation and interviewer-question events.
 */
public class IntvTaskDetailIRFormPlugin extends HRDynamicFormBasePlugin {
    private static final Log log = LogFactory.getLog(IntvTaskDetailIRFormPlugin.class);

    /**
     * Prefix for a distributed-cache key; initAppFileHead appends the arrangement id to it and
     * reads the arranger's main org id as a string.
     */
    public static final String INTERVIEWARRANGERORGID = "INTERVIEWARRANGERORGID_";

    public static final String FLEXPANELAP = "flexpanelap";

    /**
     * Panel for AI resume highlights and concerns, shown only when the resume AI switch is on and
     * some highlight or concern content exists.
     */
    private static final String AI_HIGHLIGHT_FLEX = "aihighlightflex";

    /**
     * AI 参考内容容器面板
     */
    private static final String AI_QUESTION_FLEX = "aiquestionflex";

    private static final String INTV_FLEX = "intvflex";

    /**
     * Container key into which QuestionnaireHelper embeds the evaluation questionnaire page.
     */
    private static final String INTV_TABLE_FLEX = "intvtableflex";

    /**
     * Key that customEvent matches before handling an event; it is also passed to
     * InterviewerService when question content is rendered or regenerated.
     */
    private static final String INTERVIEWER_QUESTION_CUSTOM_KEY = "interviewerquestion";

    /**
     * Key handed to InterviewerService when rendering the resume concern and highlight content.
     */
    private static final String RESUME_LIGHT_CONCERN_CUSTOM_KEY = "resumesummary";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers the position panel so that click() receives its clicks.
        this.addClickListeners("applypositionflex");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final String itemKey = evt.getItemKey();
        // Only the refresh item is handled here; other item keys get nothing beyond the parent
        // handling.
        if (HRStringUtils.equals(itemKey, "tblrefresh")) {
            //刷新页面
            this.getView().updateView();
        }

    }

    /**
     * 控件点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event is handed over unfiltered, together with the "intv" marker, so any click
        // reaching this method goes to showPosition.
        InterviewerService.getInstance().showPosition(this.getView(), evt, "intv");
    }


    /**
     * 新增数据时，设置标题栏
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        // getResumeAndAppFile returns either a filled map or an empty map, never null, so the
        // lambda always runs; with no application in the map, AppFileHelper is queried with id 0.
        Optional.of(getResumeAndAppFile()).ifPresent(resumeAndAppFile -> {
            final long appFileId = null != resumeAndAppFile.get("appFile") ?
                    resumeAndAppFile.get("appFile").getLong("id") : 0L;
            final DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // 设置标题栏
            InterviewerService.getInstance().setHeadValue(this.getView(), appFile);
        });
    }

    /**
     * 绑定数据后，加载简历、面试评估表及面试信息
     *
     * @param eObj
     */
    @Override
    public void afterBindData(EventObject eObj) {
        // getResumeAndAppFile never returns null, so this always runs: check the user, resolve the
        // task id, cache ids, open tabs, then load the first evaluation of the task.
        Optional.of(getResumeAndAppFile()).ifPresent(resumeAndAppFile -> {
            final long appFileId = null != resumeAndAppFile.get("appFile") ?
                    resumeAndAppFile.get("appFile").getLong("id") : 0L;
            // The key is spelled as getResumeAndAppFile writes it; the entry is absent when the
            // user lookup failed, and then interviewer stays 0.
            DynamicObject bosUser = resumeAndAppFile.get("inteviewer");
            long interviewer = 0L;
            if (null != bosUser) {
                interviewer = bosUser.getLong("id");
            }
            // On failure the permission check has already switched to the no-task panel, so
            // nothing else is loaded.
            boolean hasIntvTask = handleCurrentUserHasIntvTask(appFileId, interviewer);
            if (!hasIntvTask) {
                return;
            }
            Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
            Long intvtaskId;
            // Task id precedence: the intvtask object from the workflow path; else the intvTaskId
            // custom parameter; else the first evaluation of the application whose task has enable
            // equal to 1, or 0 when none has.
            if (!resumeAndAppFile.containsKey("intvTaskId")) {
                intvtaskId = (Long) this.getView().getFormShowParameter().getCustomParam("intvTaskId");
                if (intvtaskId == null) {
                    // 取该投递下第一个可用面试任务
                    DynamicObject[] intvEvls = IntvEvlHelper.getInstance()
                            .getIntvEvls(new QFilter("application", "=", appFileId));
                    if (intvEvls != null && intvEvls.length > 0) {
                        DynamicObject obj = Arrays.stream(intvEvls)
                                .filter(intvevl -> intvevl.getDynamicObject("intvtask").getLong("enable") == 1L)
                                .findFirst().orElse(null);
                        intvtaskId = obj == null ? 0L : obj.getLong("intvtask.id");
                    }
                }
            } else {
                intvtaskId = resumeAndAppFile.get("intvTaskId").getLong("id");
            }
            // 面试安排人的主组织
            Object arrangeId = this.getView().getFormShowParameter().getCustomParam("key_argintv_id");
            long userMainOrgId;
            if (arrangeId instanceof Number && Long.parseLong(arrangeId.toString()) != 0L) {
                DynamicObject intvDataEntity = ArgIntvHelper.getInstance()
                        .getIntvDataEntity(Long.parseLong(arrangeId.toString()));
                long arrangeIntId = intvDataEntity.getLong("interviewarranger.id");
                userMainOrgId = UserServiceHelper.getUserMainOrgId(arrangeIntId);
            } else {
                userMainOrgId = 0L;
            }
            log.info("IntvTaskDetailIRFormPlugin.afterBindData userMainOrgId : {} intvtaskId : {}",
                    userMainOrgId, intvtaskId);
            // Ids are kept in the page cache as text so later requests on this page can read them:
            // the interviewer questions and the regenerate confirmation find the application there.
            // saveChanges makes the puts persist.
            this.getView().getPageCache().put("appFileId", String.valueOf(appFileId));
            this.getView().getPageCache().put("intvTaskId", String.valueOf(intvtaskId));
            this.getView().getPageCache().saveChanges();
            // The resume and assessment tabs are opened before the evaluation is read;
            // setTablePage uses only the application, not the resume.
            setTablePage(resumeAndAppFile.get("resume"), resumeAndAppFile.get("appFile"));
            // Only the first evaluation record of the resolved task drives the rest of the page.
            final DynamicObject[] intvArray = IntvEvlHelper.getInstance()
                    .getIntvEvls(new QFilter("intvtask", "=", intvtaskId));
            if (null != intvArray && intvArray.length > 0) {
                final DynamicObject intv = intvArray[0];
                long intvId = intv.getLong("id");
                String interviewStatus = intv.getString("interviewstatus");
                String handleStatus = intv.getString("handlestatus");
                long roundId = intv.getLong("round.id");

                HRBaseServiceHelper intvroundServiceHelper = new HRBaseServiceHelper("tsirm_intvround");
                QFilter entryIdFilter = new QFilter("roundid", "=", roundId);
                // The first round record whose roundid matches supplies the evaluation form id
                // (interviewevl) and the theme name shown in the intvtype label.
                DynamicObject intvRoundDt = intvroundServiceHelper.queryOriginalCollection(
                        "interviewevl,interviewtheme.name",
                        entryIdFilter.toArray()).get(0);
                Optional.ofNullable(intvRoundDt).ifPresent(round -> {
                    final long interviewEvl = intvRoundDt.getLong("interviewevl");
                    // 待面试且未处理时可编辑评估表，否则只读
                    String handleType;
                    if ("A".equals(handleStatus) && "A".equals(interviewStatus)) {
                        handleType = "edit";
                        this.getView().setVisible(true, "intvtable");
                        this.getView().setVisible(false, "intvdetail");
                    } else {
                        handleType = "view";
                        this.getView().setVisible(false, "intvtable");
                        this.getView().setVisible(true, "intvdetail");
                    }

                    //添加面试轮次的类型名字
                    String intvType = intvRoundDt.getString("interviewtheme.name");
                    Label label = (Label) this.getControl("intvtype");
                    label.setText(intvType);

                    //设置面试地址和时间
                    long groupId = intv.getLong("intvgroup.id");
                    // Without a group record the address and time labels are left unchanged.
                    DynamicObject intvGroup = TsrbsHelper.selectById(groupId, "tsirm_intvgroup");
                    Optional.ofNullable(intvGroup).ifPresent(this::setIntvAddressAndTime);
                    // Embeds the questionnaire for this evaluation record and form id into
                    // INTV_TABLE_FLEX, editable only in "edit" mode.
                    QuestionnaireHelper.showTsirmIntvEvlPageInModel(String.valueOf(intvId),
                            String.valueOf(interviewEvl), handleType,
                            this.getClass().getName(), this.getView(), null, "tsirm_intvevl", INTV_TABLE_FLEX);

                    // Queried again here so that the header and showAIInfo use the same
                    // application object.
                    DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                    InterviewerService.getInstance().setHeadValue(this.getView(), appFile);

                    if ("view".equals(handleType)) {
                        this.getView().setVisible(true, "intvresultflex");
                        //显示面试评估结果
                        String intvResult = intv.getString("intvevlrslt");
                        String interviewContent = intv.getString("interviewcontent");
                        // Result code "A" shows only the pass panel, "B" only the not-pass panel;
                        // any other value, null included, shows the delay panel.
                        if ("A".equals(intvResult)) {
                            this.getView().setVisible(true, "pass");
                            this.getView().setVisible(false, "notpass", "delay");
                        } else if ("B".equals(intvResult)) {
                            this.getView().setVisible(true, "notpass");
                            this.getView().setVisible(false, "pass", "delay");
                        } else {
                            this.getView().setVisible(true, "delay");
                            this.getView().setVisible(false, "notpass", "pass");
                        }
                        //显示面试评估结果描述
                        if (HRStringUtils.isBlank(interviewContent)) {
                            this.getView().setVisible(false, "intvresulttextflex");
                        } else {
                            this.getView().setVisible(true, "intvresulttextflex");
                            Label resultLabel = (Label) this.getControl("intvresult");
                            resultLabel.setText(interviewContent);
                        }
                        // showAIInfo runs after this and, when at least one AI switch is on, sets
                        // AI_QUESTION_FLEX visibility again from the question switch.
                        this.getView().setVisible(false, "timeaddressflex", AI_QUESTION_FLEX);
                    } else {
                        this.getView().setVisible(true, "timeaddressflex");
                        this.getView().setVisible(false, "intvresultflex");
                    }
                    this.showAIInfo(appFile, handleType);
                });
            }
        });
    }


    /**
     * 确认框回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Acts only on the "newQuestion" confirmation answered Yes; other callbacks go to the
        // parent alone.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if ("newQuestion".equals(callBackId) && MessageBoxResult.Yes.getValue() == result.getValue()) {
            // Set in afterBindData. This is the application this page bound most recently, not a
            // value carried by the event.
            Long appFileId = Long.valueOf(this.getView().getPageCache().get("appFileId"));
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // The stored interviewer questions are cleared before setInterviewQuestionForAgain is
            // asked to produce them again for the same application.
            AppFileHelper.cleanInterviewerQuestion(appFile);
            InterviewerService.getInstance().setInterviewQuestionForAgain(this, this.getView(),
                    INTERVIEWER_QUESTION_CUSTOM_KEY, appFileId);

        }

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Only interviewer-question events are handled; the JSON arguments are read into a string
        // map and passed on with the same key.
        super.customEvent(e);
        String eventArgs = e.getEventArgs();
        String key = e.getKey();
        if (!INTERVIEWER_QUESTION_CUSTOM_KEY.equals(key)) {
            return;
        }
        Map<String, String> map = SerializationUtils.fromJsonString(eventArgs, Map.class);
        InterviewerService.getInstance().dealCustomEvent(this, this.getView(), INTERVIEWER_QUESTION_CUSTOM_KEY, map);

    }

    /**
     * 关于AI内容的展示
     *
     * @param appFile
     */
    private void showAIInfo(DynamicObject appFile, String type) {
        // With both AI switches off, both panels are hidden and nothing is rendered; otherwise
        // each panel follows its own switch, and both renderers run whatever the visibility.
        if (!AiConfigHelper.getInstance().getIfOpen("interviewerairesume")
                && !AiConfigHelper.getInstance().getIfOpen("intervieweraiquestion")) {
            this.getView().setVisible(false, AI_HIGHLIGHT_FLEX, AI_QUESTION_FLEX);
            return;
        }
        String aiQuestion = appFile.getString("interviewerquestion_tag");
        String light = appFile.getString("talenthighlight_tag");
        String concern = appFile.getString("talentconcern_tag");
        DynamicObjectCollection lightLabelCollection = appFile.getDynamicObjectCollection("talenthighlightlabel");
        DynamicObjectCollection concernLabelCollection = appFile.getDynamicObjectCollection("talentconcernlabel");
        // True when any highlight or concern text or label exists.
        boolean hasLightOrConcernLabel = HRStringUtils.isNotEmpty(light)
                || HRStringUtils.isNotEmpty(concern)
                || !CollectionUtils.isEmpty(lightLabelCollection)
                || !CollectionUtils.isEmpty(concernLabelCollection);
        // Highlight panel needs the switch and content; for example switch on but no text and no
        // labels keeps it hidden.
        this.getView().setVisible(AiConfigHelper.getInstance().getIfOpen("interviewerairesume") && hasLightOrConcernLabel, AI_HIGHLIGHT_FLEX);
        this.getView().setVisible(AiConfigHelper.getInstance().getIfOpen("intervieweraiquestion"), AI_QUESTION_FLEX);
        InterviewerService.getInstance().setInterviewerQuestionForOpenView(this.getView(),
                INTERVIEWER_QUESTION_CUSTOM_KEY, aiQuestion, type);
        InterviewerService.getInstance().showResumeConcernAndLight(this.getView(), RESUME_LIGHT_CONCERN_CUSTOM_KEY,
                concern, concernLabelCollection, light, lightLabelCollection);
    }

    /**
     * 显示面试地址和时间
     *
     * @param group
     */
    private void setIntvAddressAndTime(final DynamicObject group) {
        String intvAddress;
        //如果组有地址,显示组的地址
        DynamicObject addressDetail = group.getDynamicObject("addressdetail");
        String room = group.getString("interviewroom");
        // A group with a detailed address shows address name plus room, each passed through
        // handle. Otherwise the video address is used if the entity has that property, else empty
        // text.
        if (!Objects.isNull(addressDetail)) {
            String detailaddr = addressDetail.getString("detailaddr.name");
            intvAddress = IntvVariableInfoHelper.handle(detailaddr) + IntvVariableInfoHelper.handle(room);
        } else {
            intvAddress = group.containsProperty("intvervedioaddress") ? group.getString("intvervedioaddress") : "";
        }
        Label addressLabel = (Label) this.getControl("intvaddress");
        addressLabel.setText(intvAddress);


        // The interview date and the separate start-time value are combined by IntvDateUtil into
        // one date and then formatted by HRInteDateTimeUtil with the tsirm_appfiletask entity and
        // intvtime field keys.
        Date intvDate = group.getDate("intvdate");
        long intvStartTime = group.getLong("intvstarttime");
        Date intvDateTime = IntvDateUtil.getIntvDateTime(intvDate, intvStartTime);
        final String intvTime = HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime",
                intvDateTime);
        Label intvTimeLabel = (Label) this.getControl("intvtime");
        intvTimeLabel.setText(intvTime);
    }


    /**
     * Returns keys resume, appFile and interviewtask, each possibly null, plus inteviewer only
     * when the user was found and intvTaskId only on the workflow path. Returns an empty map when
     * the workflow lookup fails.
     */
    public Map<String, DynamicObject> getResumeAndAppFile() {
        final Map<String, DynamicObject> map = new HashMap<>(16);
        // 简历id
        AtomicReference<Long> resumeId = new AtomicReference<>();
        // 投递id
        AtomicReference<Long> appFileId = new AtomicReference<>();
        // 面试任务id
        AtomicReference<Long> interviewTaskId = new AtomicReference<>();
        List<Long> interViewIdList = Lists.newArrayListWithCapacity(2);
        // No workflow task id means the page was opened from another form, so all ids come from
        // custom parameters.
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
        if (null == taskId) {
            // 否则就是表单跳转
            Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("resume_id")).ifPresent(resumeIdObj ->
                    resumeId.set(resumeIdObj instanceof Long ? ((Long) resumeIdObj).longValue() : Long.parseLong(resumeIdObj.toString()))
            );
            Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("app_id")).ifPresent(appFileIdObj ->
                    appFileId.set(appFileIdObj instanceof Long ? ((Long) appFileIdObj).longValue() : Long.parseLong(appFileIdObj.toString()))
            );
            Object objInterviews = this.getView().getFormShowParameter().getCustomParam("interviewers");
            if (ObjectUtils.isNotEmpty(objInterviews)) {
                // Comma-separated interviewer ids, e.g. "11,22" gives [11, 22]; only the first is
                // looked up below.
                interViewIdList = Arrays.stream(objInterviews.toString().split(",")).mapToLong(Long::parseLong).boxed().collect(Collectors.toList());
            }
            Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("interviewtaskid")).ifPresent(interviewTaskIdObj ->
                    interviewTaskId.set(interviewTaskIdObj instanceof Long ? ((Long) interviewTaskIdObj).longValue() : Long.parseLong(interviewTaskIdObj.toString()))
            );
        } else {
            // 如果是流程跳转过来的，那么通过任务id，获取流程信息
            AtomicReference<Long> businessKey = new AtomicReference<>(0L);
            // The historic task's business key is parsed as the id for the evaluation lookup; with
            // no historic task it stays 0.
            Optional.ofNullable(WfUtils.getWfService().getTaskService().getHistoricTask(taskId))
                    .ifPresent(historicTask -> businessKey.set(Long.valueOf(historicTask.getBusinessKey())));
            // 根据业务id获取面试评估表获得简历id、投递id
            try {
                // Any failure while reading the evaluation returns an empty map, so callers see no
                // application and interviewer 0.
                DynamicObjectCollection selectIntvEvlList = ArgIntvHelper.selectIntvEvlByTaskId(businessKey.get(), getSelectColumnList());
                DynamicObject intvEvl = selectIntvEvlList.get(0);
                resumeId.set(intvEvl.getLong("resume"));
                appFileId.set(intvEvl.getLong("application"));
                interViewIdList.add(intvEvl.getLong("interviewer"));
                // interviewTaskId is not set on this path, so the task reaches callers through the
                // intvTaskId entry instead.
                map.put("intvTaskId",intvEvl.getDynamicObject("intvtask") );
            } catch (Exception e) {
                log.error(e);

                return Collections.emptyMap();
            }
        }
        log.info("IntvTaskDetailIRFormPlugin.getResumeAndAppFile resume : {} appFile : {}", resumeId.get(), appFileId.get());
        DynamicObject resume;
        try {
            // Each lookup has its own try, so one failure leaves only that entry null and the
            // others still load.
            resume = ArgIntvHelper.selectById(resumeId.get(), "tsirm_srrsm");
        } catch (Exception ex) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile resume error", ex);
            resume = null;
        }
        DynamicObject appFile;
        try {
            appFile = ArgIntvHelper.selectById(appFileId.get(), "tsirm_appfilemdl");
        } catch (Exception ex) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile appFile error", ex);
            appFile = null;
        }
        DynamicObject interviewerUser = null;
        try {
            // An empty interviewer list makes get(0) throw; the catch leaves interviewerUser null,
            // so the inteviewer key is not added.
            interviewerUser = TsrbsHelper.selectById(interViewIdList.get(0), "bos_user");
        } catch (Exception e) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile bos_user error", e);
        }
        DynamicObject interviewTask = null;
        try {
            interviewTask = TsrbsHelper.selectById(interviewTaskId.get(), "tsirm_intvtask");
        } catch (Exception e) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile interview task error", e);
        }
        map.put("resume", resume);
        map.put("appFile", appFile);
        map.put("interviewtask", interviewTask);
        if (interviewerUser != null) {
            map.put("inteviewer", interviewerUser);
        }
        return map;
    }

    /**
     * Columns requested from ArgIntvHelper.selectIntvEvlByTaskId on the workflow path.
     */
    private List<String> getSelectColumnList() {
        List<String> columnList = new ArrayList<>();
        columnList.add("id");
        columnList.add("resume");
        columnList.add("application");
        columnList.add("interviewer");
        return columnList;
    }

    /**
     * Activates the resume tab, embeds the assessment page and then the resume page, and caches
     * the resume subform's page id under tsirm_srrsm_layout. appFile must be non-null with an
     * appres reference, since setResumeTable reads its id.
     */
    private void setTablePage(DynamicObject resume, DynamicObject appFile) {
        Tab tab = (Tab) this.getView().getControl("tabap");
        tab.activeTab("tab_resume");
        setTableEval(appFile);
        BaseShowParameter baseShowParameter = setResumeTable(appFile);
        this.getView().getPageCache().put("tsirm_srrsm_layout", baseShowParameter.getPageId());
        this.getView().getPageCache().saveChanges();

    }

    private void setTableEval(DynamicObject appFile) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_assessmentinhir");
        // The application id goes as text, or null when there is no application.
        showParameter.setCustomParam("applicationid", null == appFile ? null : appFile.getString("id"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_eval");
        this.getView().showForm(showParameter);

        // The subform's page id is cached under its form id so later requests on this page can
        // find it.
        this.getView().getPageCache().put("tsirm_assessmentinhir", showParameter.getPageId());
        this.getView().getPageCache().saveChanges();
    }

    /**
     * Opens the resume layout read-only in the resume tab, keyed by the application's appres id,
     * and returns the parameter so the caller can cache its page id.
     */
    private BaseShowParameter setResumeTable(DynamicObject appFile) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_srrsm_layout");
        showParameter.setCustomParam("pagestatussign", "see");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_resume");
        long appresId = appFile.getDynamicObject("appres").getLong("id");
        showParameter.setPkId(appresId);
        this.getView().showForm(showParameter);

        return showParameter;
    }

    /**
     * Embeds the application header template into flexpanelap in view mode, passing the
     * application id under both appFileId and id along with the workflow task id.
     */
    private void initAppFileHead(Long appFileId, Long taskId) {
        FormShowParameter appFileHeadShowParameter = new FormShowParameter();
        appFileHeadShowParameter.setCustomParam("appFileId", appFileId);
        appFileHeadShowParameter.setCustomParam("id", appFileId);
        appFileHeadShowParameter.setCustomParam("page_type", "1");
        appFileHeadShowParameter.setCustomParam("fromView", "intv");
        appFileHeadShowParameter.setCustomParam("taskId", taskId);
        appFileHeadShowParameter.setFormId("tsirm_head_template");
        appFileHeadShowParameter.setStatus(OperationStatus.VIEW);
        appFileHeadShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appFileHeadShowParameter.setSendToClient(true);
        appFileHeadShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        Long arrangeIntId = (Long) this.getView().getFormShowParameter().getCustomParam("key_argintv_id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The arranger's main org id is read as a string from the distributed cache; useorg is set
        // only when a non-empty value is found.
        String userMainOrgId = (String) cache.get(INTERVIEWARRANGERORGID + arrangeIntId);
        if (HRStringUtils.isNotEmpty(userMainOrgId)) {
            appFileHeadShowParameter.setCustomParam("useorg", Long.valueOf(userMainOrgId));
        }
        this.getView().showForm(appFileHeadShowParameter);
        // The header's page id is cached under this key.
        this.getView().getPageCache().put("tsirm_intvevaltaskirappFileId", appFileHeadShowParameter.getPageId());
    }

    /**
     * Two checks must pass: the interviewer from the map equals the current user, and at least one
     * tsirm_intvevl row exists for that user and this application. A failure shows flexpanelap2
     * and hides flexpanelap13/12, and success does the reverse. For example a missing interviewer
     * gives 0, which fails the first check for any user id other than 0.
     */
    private boolean handleCurrentUserHasIntvTask(long appFileId, long interviewer) {
        if (interviewer != RequestContext.get().getCurrUserId()) {
            log.error(String.format("current user %d and reviewer %d not equals", RequestContext.get().getCurrUserId(),
                    interviewer));
            this.getView().setVisible(false, new String[]{"flexpanelap13", "flexpanelap12"});
            this.getView().setVisible(true, "flexpanelap2");
            return false;
        }
        QFilter qFilter = new QFilter("interviewer", "=", RequestContext.get().getCurrUserId());
        qFilter.and("application", "=", appFileId);
        List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter(new QFilter[]{qFilter},
                "tsirm_intvevl");
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            log.error(String.format("current user %d and reviewer %d  and appfile %d equals,but can not get info from db"
                    , RequestContext.get().getCurrUserId(), interviewer, appFileId));
            this.getView().setVisible(false, new String[]{"flexpanelap13", "flexpanelap12"});
            this.getView().setVisible(true, "flexpanelap2");
            return false;
        }
        this.getView().setVisible(true, new String[]{"flexpanelap13", "flexpanelap12"});
        this.getView().setVisible(false, "flexpanelap2");
        return true;
    }

    private void showInterviewEvl(Long intvPkId) {

    }



}
