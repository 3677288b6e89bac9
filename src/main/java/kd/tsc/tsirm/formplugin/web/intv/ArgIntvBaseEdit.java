/*
 * Drives the form for arranging or editing interviews for one or more job applications, from
 * picking candidates to saving rounds and sending notices. On load it reads application-file ids
 * from the show parameters and stores them on the view through IntvCommonFun. Before binding it
 * embeds a header form and a common-info child form, chosen by candidate count and arrangement
 * mode, and caches the child page ids. Notice toggles open or close message-configuration child
 * forms whose state is kept as JSON big objects keyed by receiver type. Save copies child-form
 * data into the round and group entries, resolves interviewers to platform users and cancels on
 * any failed check; after the operation, messages go out through the child views. A page-cache
 * marker records user edits so closing can ask for confirmation.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.InterviewEmailHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsirm.common.constants.intv.IntvMailConstants;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.CommonShowForm2IntvUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.PageCacheUtil;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.NotDataChangeUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;

/**
 * 安排面试新增编辑插件
 */
public class ArgIntvBaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Page-cache key for the page id of the child form shown in flexpanelap6. beforeBindData and
     * the intvorgfrm change handler write it; save and the interview-method handler read it to
     * reach that child's model.
     */
    public static final String GROUP_FORM_PAGE_ID = "group_form_page_id";
    /**
     * Filled once by the static block below; registerListener adds a click listener for each key.
     */
    public static final Set<String> PREVIEW_LBL = new HashSet<>();
    /**
     * Static and not final, so registerListener adds listeners for whatever keys the set holds at
     * that moment; nothing in this class adds to it.
     */
    public static Set<String> LISTEN_LABEL_KEY = new HashSet<>();
    public static final String BAR_CLOSE = "bar_close";
    /**
     * Used both as a page-cache key and as the field name of the recruitment scene, on the
     * position and on the evaluation-table filter.
     */
    public static final String POSITION_RECRUSCENE = "recruscene";
    private static final Log logger = LogFactory.getLog(ArgIntvBaseEdit.class);
    /**
     * 候选人面板缓存
     */
    public static final String CACHE_CANDIDATE_HEADER = "candidateprofilepanel";
    /**
     * 应聘entry中简历缓存键名
     */
    public static final String APPRESID = "appresid";
    /**
     * 组面试应聘entry中简历缓存键名
     */
    public static final String GROUPAPPRESID = "groupappresid";
    /**
     * 组面试-基础信息flexpanelap1内的组面试头部信息
     */
    public static final String CARDGROUPHEADER = "cardgroupheader";
    /**
     * 组面试-基础信息flexpanelap1内的组面试头部信息下拉面板
     */
    public static final String CARDENTRYCOMBO = "cardentrycombo";
    /**
     * 组面试-通用信息面板
     */
    public static final String FLEXPANELAP_6 = "flexpanelap6";

    /**
     * 面试范围传来的appFileId
     */
    public static final String APPFILEID = "appFileId";

    /**
     * Field on each row of tsirm_intvroundentry holding the evaluation table. Also used as a
     * control key, as the close-callback target, and as a page-cache suffix for the one-shot
     * change marker.
     */
    public static final String INTERVIEWEVL = "interviewevl";

    /**
     * 选择面试评价表
     */
    public static final String SELECTINTEVA = "selectinteva";

    /** 不被改变的属性 */
    public static final String[] UN_CHANGED_PROPS = {
            "name",
            "number",
            "txtmailunawares_tag",
            "txtmailcandidate_tag",
            "txtmailinterviewer_tag",
            "recptheme",
            "copitheme",
            "intetheme",
            "intvorgfrm",
            "intvcandate",
            "noticecopiedperson",
            "noticereceptionist",
            "noticeinterviewer",
            "interviewtitle",
            "intvorgfrm",
            "interviewmethod",
            "interviewtheme",
            "interviewevl",
            "receptionist",
            "ccperson",
            "tsirm_intvroundentry",
            "tsirm_intvgroupentry"};
    static {
        // Adds to sets owned by IntvMailConstants, so these values become visible to every user of
        // those static sets once this class loads.
        IntvMailConstants.TEMPLATE_TYPE_SET.add("mail");
        IntvMailConstants.TEMPLATE_TYPE_SET.add("sms");

        IntvMailConstants.OBJ_TYPE_SET.add("intv");
        IntvMailConstants.OBJ_TYPE_SET.add("rece");
        IntvMailConstants.OBJ_TYPE_SET.add("cand");

        // With only these entries the two template types times three object types times two
        // suffixes give 12 label keys, such as "mail_intv_previewlbl2" and "sms_cand_previewlbl".
        for (String templateType : IntvMailConstants.TEMPLATE_TYPE_SET) {
            for (String objType : IntvMailConstants.OBJ_TYPE_SET) {
                PREVIEW_LBL.add(String.format("%s_%s_%s", templateType, objType, "previewlbl2"));
                PREVIEW_LBL.add(String.format("%s_%s_%s", templateType, objType, "previewlbl"));
            }
        }
    }

    /**展开收缩页面单元集合*/
    private static final Set<String> PACK_UP_AND_AN = new HashSet<>();
    static {
        // Each key starts with a four-letter role prefix (recp, inte, copi) and ends in an up or
        // an suffix; click() passes these keys to switchUpOrAn, which depends on that shape.
        PACK_UP_AND_AN.add("recpvectorapup");
        PACK_UP_AND_AN.add("recpvectorapan");
        PACK_UP_AND_AN.add("intevectorapup");
        PACK_UP_AND_AN.add("intevectorapan");
        PACK_UP_AND_AN.add("copivectorapup");
        PACK_UP_AND_AN.add("copivectorapan");
        PACK_UP_AND_AN.add("recpspanup");
        PACK_UP_AND_AN.add("recpspanan");
        PACK_UP_AND_AN.add("intespanup");
        PACK_UP_AND_AN.add("intespanan");
        PACK_UP_AND_AN.add("copispanup");
        PACK_UP_AND_AN.add("copispanan");
    }

    /**
     * Runs before data binding, so the controls looked up here must already exist on the form
     * layout.
     */
    @Override
    public void registerListener(EventObject evt) {


        super.registerListener(evt);
        // Registers the fold and unfold spans, the preview vectors and intvorgfrm together. Only
        // keys in PACK_UP_AND_AN get any action in click().
        addClickListeners("recpvectorapup", "recpvectorapan", "intevectorapup", "intevectorapan", "intvorgfrm",
                "copivectorapup", "copivectorapan", "recpvectorappre", "intevectorappre", "copivectorappre",
                "recpspanup", "recpspanan", "intespanup", "intespanan", "copispanup", "copispanan");
        for (String key : LISTEN_LABEL_KEY) {
            addClickListeners(key);
        }
        for (String key : PREVIEW_LBL) {
            addClickListeners(key);
        }

        // The candidate, group-candidate, interviewer and method pickers are each wired only when
        // the control is present, because not every layout contains all of them.
        BasedataEdit intvcandateEdit = (BasedataEdit) this.getView().getControl("intvcandate");

        if (!Objects.isNull(intvcandateEdit)) {
            intvcandateEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit groupcandateEdit = (BasedataEdit) this.getView().getControl("groupcandate");
        if (!Objects.isNull(groupcandateEdit)) {
            groupcandateEdit.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit intver = (MulBasedataEdit) this.getView().getControl("intver");
        if (!Objects.isNull(intver)) {
            intver.addBeforeF7SelectListener(this);
        }

        BasedataEdit interviewMethod = (BasedataEdit) this.getView().getControl("interviewmethod");
        if (!Objects.isNull(interviewMethod)) {
            interviewMethod.addBeforeF7SelectListener(this);
        }

        // Unlike the controls above, the evaluation-table control is cast and used without a null
        // check, so the form must contain it.
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl(INTERVIEWEVL);
        fieldEdit.addBeforeF7SelectListener(this);

        // Lets beforeItemClick see the close bar item.
        this.addItemClickListeners(BAR_CLOSE);
    }

    /**
     * Builds the candidate list for a new record before the model is bound. afterCreateNewData and
     * later steps read this list back from the view.
     */
    @Override
    public void createNewData(BizDataEventArgs evt) {
        List<Long> appFileIds = Lists.newArrayList();

        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        if (params.get(APPFILEID) != null) {
            // The custom parameter must be a List of Long; any other type fails here on the
            // unchecked cast.
            appFileIds = (List<Long>) params.get(APPFILEID);
        }

        List<AppFileUser> list;
        // Exactly one id uses the single-file lookup. Zero or several ids use the batch lookup, so
        // an absent parameter passes an empty list to the batch call.
        if (appFileIds.size() == 1) {
            list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileIds.get(0));
        } else {
            list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileIds);
        }
        IntvCommonFun.INSTANCE.setAppFileUser(getView(), list);


        // A caller can pass an errorTip parameter, which is shown as soon as the new record is
        // built.
        String errorTip = (String) params.get("errorTip");
        if (StringUtils.isNotEmpty(errorTip)) {
            this.getView().showErrorNotification(errorTip);
        }
    }

    /**
     * Narrows or replaces the lookup list for each picker registered in registerListener; keys
     * without a case keep the default list.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (key) {

            case "intvcandate":
            case "groupcandate":
                // Both candidate pickers get an id-in filter on an empty value in place of their
                // default list filter. The candidates themselves are written by code in
                // afterCreateNewData and at save.
                QFilter qFilter = new QFilter("id", "in", "");
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                break;

            case "interviewmethod":
                // person_intv is set to 1 in beforeBindData only when a single candidate is
                // present. In every other case the method list is limited to the preset KEY_1010
                // record.
                int personIntv = PageCacheUtil.INSTANCE.getIntValue("person_intv", this.getView());
                if (personIntv != 1) {
                    QFilter methodFilter = new QFilter("id", "=", TSIRMPreDataEnum.KEY_1010.getId());
                    formShowParameter.getListFilterParameter().setFilter(methodFilter);
                }
                break;
            case INTERVIEWEVL:
                // A plain click on the evaluation field cancels the standard lookup and opens the
                // custom selection dialog instead. Other triggers, such as typing, get a filtered
                // standard list.
                if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                    beforeF7SelectEvent.setCancel(true);
                    setInterviewInfo();
                } else {
                    // reccategory is cached by getDefaultIntEvaTable during beforeBindData. If it
                    // is absent, Long.parseLong throws here.
                    String posCatId = this.getView().getPageCache().get("reccategory");
                    QFilter defaultFilter = new QFilter("group", "=", Long.parseLong(posCatId));
                    defaultFilter.and(new QFilter("enable", "=", "1"));
                    String posRecScene = this.getView().getPageCache().get(POSITION_RECRUSCENE);
                    // When the cached scene is numeric, tables match if they carry that scene or
                    // have no scene at all. For example, a cached "7" keeps tables with scene 7
                    // and tables with an empty scene.
                    if (StringUtils.isNotEmpty(posRecScene) && StringUtils.isNumeric(posRecScene)) {
                        QFilter recSceneFilter = new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", "=", Long.valueOf(posRecScene))
                                .or(new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", "is null", null));
                        defaultFilter.and(recSceneFilter);
                    }
                    // Only enabled tables of evaluation type "1" in the position's category are
                    // kept, and the newest ids are listed first.
                    defaultFilter.and(new QFilter("evltype", "=", "1"));
                    formShowParameter.getListFilterParameter().setFilter(defaultFilter);
                    formShowParameter.getListFilterParameter().setOrderBy(" id desc, number");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs after createNewData, so the view already holds the candidate list written there.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Passing the id array fills the multi-valued candidate field with one entry per
        // application file.
        this.getModel().setValue("intvcandate", IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView()).toArray());
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        try {
            // Caches the whole show-parameter map as JSON. A serialisation failure is only logged
            // and loading goes on.
            PageCacheUtil.INSTANCE.put(this.getView(), "appFileParam", customParams);
        } catch (JsonProcessingException jsonProcessingException) {
            logger.error("parse appFile param page cache", jsonProcessingException);
        }
        // The recrustg custom parameter becomes the recruitment stage of the new record.
        this.getModel().setValue("recruitmentstage", customParams.get("recrustg"));
        initInterviewTitle();

        // When no FIRST marker is cached for this page, one-shot markers for intvorgfrm and
        // interviewevl are stored. propertyChanged consumes each on the next change of that field
        // and skips marking the form dirty, so the values set during setup are not taken as user
        // edits.
        if (this.getView().getPageCache().get(this.getView().getPageId() + "FIRST") == null) {
            this.getView().getPageCache().put(this.getView().getPageId() + "intvorgfrm", "1");
            this.getView().getPageCache().put(this.getView().getPageId() + "interviewevl", "1");
        }
        // Clears the model's change flag so the defaults written above do not count as unsaved
        // edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Handles the return from the dialog opened by setInterviewInfo.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The return data is cast before it is null-checked; a null value casts without error and
        // is then rejected by the condition below.
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (StringUtils.equals(SELECTINTEVA, closedCallBackEvent.getActionId())
                && closedCallBackEvent.getReturnData() != null && returnData.get("defaultid") != null) {
            // The chosen defaultid is written into the evaluation field of the first round row
            // only.
            this.getModel().setValue(INTERVIEWEVL, returnData.get("defaultid"), 0);
        }
    }

    /**
     * Opens the evaluation-table picker as a modal dialog. The dialog receives the org, category
     * and scene that getDefaultIntEvaTable cached, plus the currently chosen table id through the
     * page cache.
     */
    private void setInterviewInfo() {
        // Only the first round row is read, so the round entry must hold at least one row.
        DynamicObject invBaseData = this.getView()
                .getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        invBaseData = invBaseData.getDynamicObject("interviewevl");

        String defaultId = null;
        if (invBaseData != null) {
            // With no table chosen, defaultId stays null and null is put under both cache keys.
            defaultId = invBaseData.get("id").toString();
        }
        this.getView().getPageCache().put("opendefaultid", defaultId);
        this.getView().getPageCache().put("defaultid", defaultId);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_selectinteva");
        String orgId = this.getView().getPageCache().get("createorg");
        showParameter.setCustomParam("createorg", orgId);
        String posCatId = this.getView().getPageCache().get("reccategory");
        showParameter.setCustomParam("recruittypid", posCatId);
        String posRecScene = this.getView().getPageCache().get(POSITION_RECRUSCENE);
        showParameter.setCustomParam(POSITION_RECRUSCENE, posRecScene);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The SELECTINTEVA action id is what closedCallBack matches to accept the result.
        showParameter.setCloseCallBack(new CloseCallBack(this, SELECTINTEVA));
        this.getView().showForm(showParameter);
    }

    /**
     * Sets the interview title from the first candidate's application file and its position. If
     * either lookup comes back empty, the title is left unchanged.
     */
    private void initInterviewTitle() {
        // get(0) needs at least one candidate in the view's list.
        long appFileId = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView()).get(0);
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        final DynamicObject appFile = argIntvHelper.getAppFileByAppFileId(appFileId);
        final DynamicObject position = argIntvHelper.getPositionByAppFileId(appFileId);

        if (HRObjectUtils.isEmpty(appFile)) {
            return;
        }

        if (HRObjectUtils.isEmpty(position)) {
            return;
        }

        final List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // With one candidate the title is built from that candidate's full name; with several it
        // is built from the position name. In both cases name is cleared.
        if (appFileUsersIds.size() == 1) {
            // 面试标题 姓名的面试
            final String strInterviewtitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试",
                    "Interviewtitle", "tsc-tsirm-formplugin"), appFile.getString("fullname"));
            this.getModel().setValue("interviewtitle", strInterviewtitle);
            this.getModel().setValue("name", "");
        } else {
            final String positionTitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试",
                    "Interviewtitle", "tsc-tsirm-formplugin"), position.getString("name"));
            this.getModel().setValue("interviewtitle", positionTitle);
            this.getModel().setValue("name", "");
        }
    }

    /**
     * When the caller passes status "VIEW" together with a pkId, the form opens that saved record
     * read-only with a fixed caption. Other callers keep the status they set.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter formShowParameter = (BillShowParameter) e.getFormShowParameter();
        String customStatus = (String) formShowParameter.getCustomParam("status");
        Object pkId = formShowParameter.getCustomParam("pkId");

        if ("VIEW".equals(customStatus) && null != pkId) {
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setPkId(pkId);
            formShowParameter.setCaption(ResManager.loadKDString("安排面试",
                    "ArgIntvBaseEdit_1",
                    "tsc-tsirm-formplugin"));
        }


    }

    /**
     * Order matters: the position must be loaded and its ids cached before the evaluation default
     * is applied. The candidate list must also be known before the header and child forms are
     * chosen.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();

        // getPosition throws if the caller did not pass a position custom parameter.
        DynamicObject positionDynObj = getPosition();

        setDefaultIntEvaTable(positionDynObj, status);

        Map<String, Object> formParamMap = Maps.newLinkedHashMap();
        // The value is 0 for a new record and 1 otherwise. It is cached for this page and passed
        // to the multi-candidate header and to the unified-arrangement child form.
        int isAddNew = OperationStatus.ADDNEW.equals(status) ? 0 : 1;
        formParamMap.put("isAddNew", OperationStatus.ADDNEW.equals(status) ? 0 : 1);
        PageCacheUtil.INSTANCE.setIntValue("isAddNew", isAddNew, this.getView());

        // In edit mode the heading is relabelled and the candidate list is reloaded from the saved
        // intvcandate field.
        if (status.equals(OperationStatus.EDIT)) {
            //修改名字
            Label argLbl = (Label) this.getControl("lbl_argintvlbl");
            argLbl.setText(
                    ResManager.loadKDString("修改面试",
                            "ArgIntvBaseEdit_14",
                            "tsc-tsirm-formplugin"));
            //修改功能
            this.editStatusOperate();
        }

        String batchPerson;
        String mulAppFileUser;
        // If the view holds no candidates, as when the record was opened by pkId, the list is
        // rebuilt from the model's intvcandate field.
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
        if (CollectionUtils.isEmpty(appFileUsers)) {
            appFileUsers = getAppFileUsers();
        }

        // A single candidate marks person_intv=1, shows the single-person header and common-info
        // form, then hides the arrangement-mode combo and forces mode D.
        if (appFileUsers.size() == 1) {
            PageCacheUtil.INSTANCE.setIntValue("person_intv", 1, this.getView());
            batchPerson = CommonShowForm2IntvUtil.showForm("tsirm_intvsingleheader", "intvheaderpanel", this.getView());
            mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_commoninfo", FLEXPANELAP_6, this.getView());
            //单人，隐藏安排方式
            ComboEdit comboEdit = this.getView().getControl("intvorgfrm");
            comboEdit.setVisible(null, false);
            this.getModel().setValue("intvorgfrm", "D");
        } else {
            // Several candidates pick the child form from the stored mode: A only in edit shows
            // common info, B shows unified arrangement, and every other value, including A on a
            // new record, shows unified per-person info.
            batchPerson = CommonShowForm2IntvUtil.showForm("tsirm_intvmultiheader", "intvheaderpanel", this.getView(), formParamMap);
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String intvorgfrm = dataEntity.getString("intvorgfrm");
            if (status.equals(OperationStatus.EDIT) && HRStringUtils.equals(intvorgfrm, "A")) {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_commoninfo", FLEXPANELAP_6, this.getView());
            } else if (HRStringUtils.equals(intvorgfrm, "B")) {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_unifarginfo", FLEXPANELAP_6, this.getView(), formParamMap);
            } else {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_unifpersoninfo", FLEXPANELAP_6, this.getView());
            }

        }
        // The form type is cached as "C" whichever branch ran; the intvorgfrm change handler
        // overwrites it later.
        this.getView().getPageCache().put("intv_form_type", "C");
        // These page ids are read back at save time (GROUP_FORM_PAGE_ID) and for the candidate
        // header panel.
        this.getView().getPageCache().put(GROUP_FORM_PAGE_ID, mulAppFileUser);
        this.getPageCache().put(CACHE_CANDIDATE_HEADER, batchPerson);
        // Relies on appFileUsers being non-empty, since initPosName reads element 0.
        initPosName(appFileUsers);

        // A read-only record rebuilds the view's candidate list from the saved candidate rows,
        // using the same one-versus-many lookup rule as createNewData.
        if (status.equals(OperationStatus.VIEW)) {
            final List<Long> appFileIds = Lists.newArrayList();

            final DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("intvcandate");
            Optional.ofNullable(dynamicObjectCollection).ifPresent(
                    list -> list.forEach(dynamicObject -> {
                        // Each saved row must reference a base-data object; a row with an empty
                        // reference would fail on getLong here.
                        final long appFileId = dynamicObject.getDynamicObject("fbasedataid").getLong("id");
                        appFileIds.add(appFileId);
                    }));

            List<AppFileUser> list;
            if (appFileIds.size() == 1) {
                list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileIds.get(0));
            } else {
                list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileIds);
            }
            IntvCommonFun.INSTANCE.setAppFileUser(getView(), list);
        }
        // Clears the change flag so the writes above do not count as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Applies the position's default evaluation table to the first round row, but only for new
     * records, so edits keep their saved table.
     */
    private void setDefaultIntEvaTable(DynamicObject positionDynObj, OperationStatus status) {
        Long defaultIntEvaTable = getDefaultIntEvaTable(positionDynObj);
        if (defaultIntEvaTable != null
                && OperationStatus.ADDNEW.equals(status)) {
            getModel().setValue(INTERVIEWEVL, defaultIntEvaTable, 0);
        }
    }

    /**
     * Besides returning the default table id, caches the position's org, category and scene ids as
     * decimal strings. beforeF7Select, setInterviewInfo and propertyChanged read them from the
     * page cache.
     */
    private Long getDefaultIntEvaTable(DynamicObject positionDynObj) {
        long orgId = positionDynObj.getLong("createorg.id");
        this.getView().getPageCache().put("createorg", String.valueOf(orgId));

        long posCatId = positionDynObj.getLong("reccategory.id");
        this.getView().getPageCache().put("reccategory", String.valueOf(posCatId));

        long posRecScene = positionDynObj.getLong(POSITION_RECRUSCENE + ".id");
        this.getView().getPageCache().put(POSITION_RECRUSCENE, String.valueOf(posRecScene));

        // The default is looked up from org, category and scene together; a null result means no
        // default applies.
        return QuestionnaireHelper.getDefaultIntEvaTable(orgId, posCatId, posRecScene);
    }

    /**
     * Reloads the candidate list from the saved intvcandate rows so edit mode starts from the
     * stored candidates. One id uses the single-file lookup and any other count uses the batch
     * lookup.
     */
    private void editStatusOperate() {
        List<Long> appFileIds = this.getModel().getDataEntity()
                .getDynamicObjectCollection("intvcandate")
                .stream()
                .map(xVal -> xVal.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        List<AppFileUser> list;
        if (appFileIds.size() == 1) {
            list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileIds.get(0));
        } else {
            list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileIds);
        }
        IntvCommonFun.INSTANCE.setAppFileUser(getView(), list);

    }

    /**
     * Rebuilds the candidate list from the model's intvcandate rows and stores it on the view.
     * Unlike the other loaders, it always uses the batch lookup, even for a single id.
     */
    private List<AppFileUser> getAppFileUsers() {
        List<Long> intvcandateLongs = Lists.newArrayList();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection intvcandates = dataEntity.getDynamicObjectCollection("intvcandate");
        for (DynamicObject intvcandate : intvcandates) {
            long intvcandateLong = intvcandate.getLong("fbasedataid_id");
            intvcandateLongs.add(intvcandateLong);
        }
        List<AppFileUser> appFileUsers = ArgIntvHelper.INSTANCE.getAppFileForIntv(intvcandateLongs);
        IntvCommonFun.INSTANCE.setAppFileUser(getView(), appFileUsers);
        return appFileUsers;
    }


    /**
     * Shows the position name of the first candidate's application file, or an empty label when it
     * cannot be resolved.
     */
    private void initPosName(List<AppFileUser> appFileUsers) {
        // The query aliases position.name as posname, which is the field read below.
        final DynamicObject[] appFileInfo = ArgIntvHelper.getInstance().getAppFileInfo(Lists.newArrayList(appFileUsers.get(0).getAppFileId()), "id, position.name posname");
        Label lblPosition = (Label) this.getControl("lbl_position");
        if (appFileInfo.length > 0
                && !HRObjectUtils.isEmpty(appFileInfo[0])
                && HRStringUtils.isNotEmpty(appFileInfo[0].getString("posname"))) {
            lblPosition.setText(appFileInfo[0].getString("posname"));
        } else {
            lblPosition.setText("");
        }
    }

    /**
     * New records open with the candidate notice panel switched on. Other statuses re-apply all
     * three stored notice flags through switchAll, after the panels are folded by initFlod.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            switchStatusByRole("noticecopiedperson", Boolean.TRUE);
            initFlod();
        } else {
            initFlod();
            switchAll();
        }
        // Sets the empty-field hints through IntvCommonFun, then clears the change flag again
        // because the notice switches write model values.
        IntvCommonFun.setFieldEmptyTip(this.getView());
        this.getModel().setDataChanged(false);
    }

    /**
     * Starting fold layout: only the receptionist's unfold span is visible, and the other roles'
     * spans and message panels are hidden.
     */
    private void initFlod() {
        this.getView().setVisible(Boolean.TRUE, "recpflexupspan");
        this.getView().setVisible(Boolean.FALSE,
                "recpflexanspan", "copiflexanspan"
                , "copiflexupspan", "inteflexanspan"
                , "inteflexupspan", "flexmsginte", "flexmsgcopi");
    }

    /**
     * Handles the answer from the confirm box opened by beforeClosed.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("close".equals(callBackId) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            // The dirty marker is removed before close is invoked again, so the second
            // beforeClosed pass sees a blank marker and lets the form close.
            this.getView().getPageCache().remove("tsirm_argintvCHANGE" + this.getView().getPageId());
            this.getView().invokeOperation("close");
        }
    }

    /**
     * Dirty state comes from the page-cache marker that propertyChanged writes, not from the
     * model's own change flag. The listed properties are first marked unchanged so they cannot
     * trigger the platform's own prompt.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), UN_CHANGED_PROPS);
        this.getModel().updateCache();
        boolean blank = HRStringUtils.isBlank(this.getView().getPageCache().get("tsirm_argintvCHANGE" + this.getView().getPageId()));
        if (blank) {
            this.getModel().setDataChanged(false);
        } else {
            evt.setCancel(true);
            // The close is cancelled and a confirm box opens; its callback id "close" routes the
            // answer to confirmCallBack.
            ViewUtils.showDataChangedConfirm(this.getView(), "", new ConfirmCallBackListener("close", this));
        }

    }

    /**
     * Only the save operation is handled. Each check can cancel it, and the later steps fill the
     * record from the child forms before the platform saves it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        FormOperate operate = (FormOperate) evt.getSource();
        String key = operate.getOperateKey();
        if (key.equalsIgnoreCase("save")) {
            // Runs the shared arg_intv pre-check; a false result cancels the save with no further
            // checks.
            if (!IntvOperateUtils.invokeOperate(this.getView(), "arg_intv")) {
                evt.setCancel(true);
                return;
            }
            final List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());

            // A chanrgrange of "1" means the form was opened from the handled-by-me list, so the
            // current user's handling permission on every candidate is re-checked.
            final String myHandle = (String) this.getView().getFormShowParameter().getCustomParam("chanrgrange");
            if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle)) {
                // 我经手到的列表进入
                if (!AppFilePermissionHelper.inMyHandPermission(appFileUsersIds)) {
                    evt.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行面试安排。",
                            "ArgIntvBaseEdit_34",
                            "tsc-tsirm-formplugin"));
                    return;
                }
            }

            // validateHandle shows its own messages, so this branch only has to cancel.
            if (!validateHandle(appFileUsersIds)) {
                evt.setCancel(true);
                return;
            }
            // Copies subjects, templates and channel flags from the message child forms into this
            // model before the entity is read below.
            msgTplRichTextToLargeText();
            Object value = this.getModel().getValue("interviewerai");
            // The AI flag is also put into an application-level cache under a fixed key, not into
            // this page's cache.
            IAppCache appCache = AppCache.get("interviewaicache");
            appCache.put("interviewerai", value);
            DynamicObject entity = this.getModel().getDataEntity(true);


            // Clears the send flags of any role whose notice is off, then fills the receptionist
            // and theme fields from the message child forms.
            chkButtonProcess(entity);
            processReceptionist(entity);
            processTheme(entity, "noticecopiedperson", "copitheme");
            processTheme(entity, "noticeinterviewer", "intetheme");

            // The saved candidates are replaced with the view's list, so the record matches the
            // candidates that were validated above.
            DynamicObjectCollection dynamicObjectCollection = entity.getDynamicObjectCollection("intvcandate");
            dynamicObjectCollection.clear();
            this.getModel().setValue("intvcandate", appFileUsersIds.toArray());

            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            OperationStatus status = formShowParameter.getStatus();
            final boolean isAddNew = status.equals(OperationStatus.ADDNEW);
            String pageId = this.getPageCache().get(GROUP_FORM_PAGE_ID);
            String intvorgfrm = entity.getString("intvorgfrm");

            // Modes A and D copy a single group row, B copies group rows with several candidates
            // each, and C copies one row per candidate. Any other mode skips the group copy and
            // the interviewer check.
            if ("A".equals(intvorgfrm)
                    || "D".equals(intvorgfrm)) {
                //个人面
                List<String> noBosUserNames = extractedSingle(entity, pageId, isAddNew);
                showErrorWhenNoBosUser(noBosUserNames, evt);
            } else if ("B".equals(intvorgfrm)) {
                //组面试
                List<String> noBosUserNames = extractedGroup(entity, pageId, isAddNew);
                showErrorWhenNoBosUser(noBosUserNames, evt);

            } else if ("C".equals(intvorgfrm)) {
                //批量1人1面
                List<String> noBosUserNames = extractedPerson(entity, pageId, isAddNew);
                showErrorWhenNoBosUser(noBosUserNames, evt);
            }
        }
    }

    /**
     * Removes duplicate names, joins them with "、" into one error and cancels the save. An empty
     * list leaves the operation as it is.
     */
    private void showErrorWhenNoBosUser(List<String> noBosUserNames, BeforeDoOperationEventArgs evt) {
        if (!noBosUserNames.isEmpty()) {
            final List<String> distinctNames = noBosUserNames
                    .stream().distinct().collect(Collectors.toList());

            String errorMessage = String.format(Locale.ROOT
                    , ResManager.loadKDString(
                            "面试官“{%s}”不是平台用户，请联系管理员。"
                            , "ArgIntvBaseEdit_22"
                            , "tsc-tsirm-formplugin")
                    , String.join("、", distinctNames));
            this.getView().showErrorNotification(errorMessage);
            evt.setCancel(true);
        }
    }

    /**
     * Maps each notice switch to its send flags: noticecopiedperson controls the candidate mail
     * and SMS flags, noticereceptionist the receptionist mail flag, and noticeinterviewer the
     * interviewer mail and SMS flags.
     */
    private void chkButtonProcess(DynamicObject entity) {
        boolean noticeReception = entity.getBoolean("noticecopiedperson");
        if (!noticeReception) {
            entity.set("candchkmailsend", Boolean.FALSE);
            entity.set("candchksmssend", Boolean.FALSE);
        }
        boolean noticeReceiver = entity.getBoolean("noticereceptionist");
        if (!noticeReceiver) {
            entity.set("recechkmailsend", Boolean.FALSE);
        }
        boolean noticeInterviewer = entity.getBoolean("noticeinterviewer");
        if (!noticeInterviewer) {
            entity.set("intvchkmailsend", Boolean.FALSE);
            entity.set("intvchksmssend", Boolean.FALSE);
        }
    }

    /**
     * Reads the JSON stored by showCfgMsgIncontainer under a receiver-type id and returns the
     * message child form's page id, or "" when nothing usable is stored.
     */
    private String getMsgPageIdByPageCache(String baseDataId) {
        String bigObject = this.getView().getPageCache().getBigObject(baseDataId);
        if (!StringUtils.isNoneBlank(baseDataId)) {
            return "";
        }
        InterviewPageParamEntity paramEntity = JSON.parseObject(bigObject, InterviewPageParamEntity.class);
        if (!Objects.isNull(paramEntity) && StringUtils.isNoneBlank(paramEntity.getMsgPageId())) {
            return paramEntity.getMsgPageId();
        }
        return "";
    }

    /**
     * 简单文本与富文本动态切换
     */
    private void msgTplRichTextToLargeText() {
        // The three lookups use the receiver-type base-data ids that showCfgMsgIncontainer used as
        // cache keys.
        String appfileMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String receptionistMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
        String interviewMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        // A page id is only used while its child view still exists. Otherwise the candidate's
        // template and SMS text fields are blanked so stale content is not saved.
        if (StringUtils.isNotEmpty(appfileMsgPageId) && !Objects.isNull(this.getView().getView(appfileMsgPageId))) {
            updateValue(appfileMsgPageId, "copitheme", "txtmailcandidate_tag", "sms_cand_richtext", "candchkmailsend", "candchksmssend");
        } else {
            this.getModel().setValue("txtmailcandidate_tag", "");
            this.getModel().setValue("sms_cand_richtext", "");
        }
        if (StringUtils.isNotEmpty(receptionistMsgPageId) && !Objects.isNull(this.getView().getView(receptionistMsgPageId))) {
            updateValue(receptionistMsgPageId, "recptheme", "txtmailunawares_tag", "sms_rece_richtext", "recechkmailsend", "recechksmssend");
        } else {
            this.getModel().setValue("txtmailunawares_tag", "");
            this.getModel().setValue("sms_rece_richtext", "");
        }
        if (StringUtils.isNotEmpty(interviewMsgPageId) && !Objects.isNull(this.getView().getView(interviewMsgPageId))) {
            updateValue(interviewMsgPageId, "intetheme", "txtmailinterviewer_tag", "sms_intv_richtext", "intvchkmailsend", "intvchksmssend");

            // Takes the interviewer child's AI checkbox as the main form's interviewerai value; a
            // null value counts as false.
            IFormView childView = this.getView().getView(interviewMsgPageId);
            Optional.ofNullable(childView)
                    .flatMap(view -> Optional.ofNullable(view.getModel()))
                    .ifPresent(interviewerModel -> {
                        Object interviewerAiObj = interviewerModel.getValue("interviewerai");
                        boolean interviewerAi = interviewerAiObj != null && (Boolean) interviewerAiObj;
                        this.getModel().setValue("interviewerai", interviewerAi);
                    });
        } else {
            this.getModel().setValue("txtmailinterviewer_tag", "");
            this.getModel().setValue("sms_intv_richtext", "");
        }
    }

    /**
     * 更新模板 , 富文本, 通知方式
     *
     * @param pageId
     * @param emailThemeKey
     * @param emailTxtKey
     * @param smsTxtKey
     * @param emailNoticeKey
     * @param smsNoticeKey
     */
    private void updateValue(String pageId,
                             String emailThemeKey,
                             String emailTxtKey,
                             String smsTxtKey,
                             String emailNoticeKey,
                             String smsNoticeKey) {
        // Copies one message child form's channel selection, subject, rich mail template and SMS
        // template into the main model fields named by the arguments.
        IFormView childView = this.getView().getView(pageId);
        // The channel list is tested by checking whether its text contains two fixed channel ids.
        // The second id gates the subject and mail template below, and the first id gates the SMS
        // template.
        Object noticeType = childView.getModel().getValue("msgchannellist");
        Object emailTheme = childView.getModel().getValue("emailtheme");
        // Both ids present set both flags TRUE. Only the first id sets the email flag FALSE and
        // the SMS flag TRUE; only the second does the reverse. A list with neither id leaves both
        // flags as they were.
        if (null == noticeType) {
            this.getModel().setValue(emailNoticeKey, Boolean.FALSE);
            this.getModel().setValue(smsNoticeKey, Boolean.FALSE);
        } else {
            String noticeTypeStr = noticeType.toString();
            if (noticeTypeStr.contains("475773159430184960") && noticeTypeStr.contains("475773782250774528")) {
                this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
                this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
            } else if (noticeTypeStr.contains("475773159430184960") && !noticeTypeStr.contains("475773782250774528")) {
                this.getModel().setValue(emailNoticeKey, Boolean.FALSE);
                this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
            } else if (!noticeTypeStr.contains("475773159430184960") && noticeTypeStr.contains("475773782250774528")) {
                this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
                this.getModel().setValue(smsNoticeKey, Boolean.FALSE);
            }
        }

        // The subject is kept only when the second channel id is selected; otherwise it is
        // blanked.
        if (null != emailTheme
                && null != noticeType
                && noticeType.toString().contains("475773782250774528")) {
            this.getModel().setValue(emailThemeKey, emailTheme);
        } else {
            this.getModel().setValue(emailThemeKey, "");
        }

        // A non-empty mail template with the second id also forces the email flag TRUE, even after
        // the block above.
        String emailTemplate = childView.getModel().getValue("richcontent_tag") == null ? "" : childView.getModel().getValue("richcontent_tag").toString();
        if (HRStringUtils.isNotEmpty(emailTemplate)
                && null != noticeType
                && noticeType.toString().contains("475773782250774528")) {
            this.getModel().setValue(emailTxtKey, emailTemplate);
            this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
        } else {
            this.getModel().setValue(emailTxtKey, "");
        }

        // The SMS template is copied only when the first channel id is selected, and that also
        // forces the SMS flag TRUE.
        Object smsTemplate = childView.getModel().getValue("smstemplate");
        if (null != smsTemplate
                && null != noticeType
                && noticeType.toString().contains("475773159430184960")) {
            this.getModel().setValue(smsTxtKey, smsTemplate);
            this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
        } else {
            this.getModel().setValue(smsTxtKey, "");
        }
    }

    /**
     * 单人1面
     */
    private List<String> extractedSingle(DynamicObject entity, String pageId, boolean isAddNew) {
        // Modes A and D write the child form's single record into the first group row. The page id
        // must name an open child view, or getView returns nothing to read from.
        IDataModel model = this.getView().getView(pageId).getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        final DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        final DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        final DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");


        // On edit the child's fields overwrite the existing first group row, except its id, and no
        // interviewer-user check runs, so an empty list comes back.
        if (!isAddNew) {
            Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            HRDynamicObjectUtils.copy(dataEntity, tsrbsIntvGroupEntry.get(0), dontCopyKeys);
            IntvDateUtil.switchDateTime(dataEntity, tsrbsIntvGroupEntry.get(0));
            return Lists.newArrayList();
        }

        // A new record starts with exactly one fresh group row, filled from the child form with
        // date and time fields converted.
        tsrbsIntvGroupEntry.clear();
        DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();

        HRDynamicObjectUtils.copy(dataEntity, newGroup);
        IntvDateUtil.switchDateTime(dataEntity, newGroup);

        final DynamicObjectCollection intvCandate = entity.getDynamicObjectCollection("intvcandate");
        // Group row 0 takes every candidate id, so all candidates share this one group.
        this.getModel().setValue("groupcandate"
                , intvCandate.stream()
                        .map(xVal -> xVal.getLong("fbasedataid_id"))
                        .toArray()
                , 0);

        //获得面试方式
        long interviewmethodId = 0L;
        // A missing interview method counts as 0, which never equals the KEY_1010 id, so the
        // address is cleared.
        if (roundEntry.getDynamicObject("interviewmethod") != null) {
            interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
        }
        // Only the preset KEY_1010 method keeps the address detail on group row 0.
        if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
            this.getModel().setValue("addressdetail", null, 0);
        }
        List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);
        intvHr2intvColl(newGroup, 0, noBosUserNames);
        return noBosUserNames;
    }

    /**
     * Looks up a platform user id for each interviewer person on one group row through the HR
     * person service. On success the users go into that row's intver field; on failure every
     * interviewer name on the row is added to noBosUserNames.
     */
    private List<String> intvHr2intvColl(DynamicObject newGroup, int idx, List<String> noBosUserNames) {
        final DynamicObjectCollection intverHrs = newGroup.getDynamicObjectCollection("intverhr");
        // Collects the person base-data ids of the row's interviewers as the "employee" list sent
        // to the service.
        final List<Long> ids = intverHrs.stream().map(intverHr -> intverHr.getLong("fbasedataid_id")).collect(Collectors.toList());
        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
        idMaps.put("employee", ids);
        final Map<String, Object> result =
                (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});

        // The service result must carry a non-null Boolean under "success", since it is unboxed
        // here.
        Boolean state = (Boolean) result.get("success");
        if (state) {
            final Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
            // Takes the "user" id from each entry of the returned data map, in that map's
            // iteration order.
            final List<Long> intverIds = data.values().stream().map(stringLongMap -> stringLongMap.get("user"))
                    .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));

            this.getModel().setValue("intver", intverIds.toArray(), idx);
        } else {
            // A failed call flags the whole row, so every interviewer name is reported, not only
            // the unmatched ones.
            final List<String> names = intverHrs.stream()
                    .map(intverHr -> intverHr.getDynamicObject("fbasedataid").getDynamicObject("person").getString("name"))
                    .collect(Collectors.toList());

            noBosUserNames.addAll(names);
        }
        return noBosUserNames;
    }

    /**
     * 批量1人1面
     */

    private List<String> extractedPerson(DynamicObject entity, String pageId, boolean isAddNew) {
        // Batch one-on-one creates one group row per child sub-entry row, with that row's single
        // appresid as its candidate. A new record's group rows are cleared first; an edited
        // record updates its existing rows in place.
        IDataModel model = this.getView().getView(pageId).getModel();
        // The child form here is the unified per-person form shown for mode C.
        DynamicObject dataEntity = model.getDataEntity(true);

        final DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        final DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        final DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        if (isAddNew) {
            tsrbsIntvGroupEntry.clear();
        }
        // If the child's data has no entryentity, a tip is shown and an empty name list is
        // returned.
        if (!dataEntity.containsProperty("entryentity")) {
            this.getView().showTipNotification(ResManager.loadKDString("数据异常，请退出后重试。",
                    "ArgIntvBaseEdit_37",
                    "tsc-tsirm-formplugin"));
            return Lists.newArrayListWithExpectedSize(10);
        }
        final DynamicObjectCollection fRoundEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // Only the first entryentity row is used; its subentryentity rows map by index onto the
        // group rows.
        final DynamicObject groupEntry = fRoundEntry.get(0);
        final DynamicObjectCollection fGroupEntry = groupEntry.getDynamicObjectCollection("subentryentity");

        final List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);


        // On edit, row n of the child overwrites existing group row n, so the child must not hold
        // more rows than the saved group entry.
        for (int n = 0; n < fGroupEntry.size(); n++) {
            final DynamicObject fGroup = fGroupEntry.get(n);
            final Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            if (!isAddNew) {
                HRDynamicObjectUtils.copy(fGroup, tsrbsIntvGroupEntry.get(n), dontCopyKeys);
                IntvDateUtil.switchDateTime(fGroup, tsrbsIntvGroupEntry.get(n));
            } else {
                DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();
                HRDynamicObjectUtils.copy(fGroup, newGroup);
                IntvDateUtil.switchDateTime(fGroup, newGroup);

                // Each per-person row carries one application file in appresid, which becomes the
                // sole candidate of group row n.
                final long appresid = fGroup.getLong(APPRESID);
                this.getModel().setValue("groupcandate", new Object[]{appresid}, n);

                long interviewmethodId = 0L;
                if (roundEntry.getDynamicObject("interviewmethod") != null) {
                    interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
                }
                if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                    this.getModel().setValue("addressdetail", null, n);
                }
                // Interviewers are resolved only for newly added rows; edited rows keep their
                // saved interviewer users.
                intvHr2intvColl(newGroup, n, noBosUserNames);
            }
        }
        return noBosUserNames;
    }

    /**
     * Mode B works like the per-person case, except each child row can name several candidates
     * across numbered fields.
     */
    private List<String> extractedGroup(DynamicObject entity, String pageId, boolean isAddNew) {
        IDataModel model = this.getView().getView(pageId).getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        final DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        final DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        final DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        if (isAddNew) {
            tsrbsIntvGroupEntry.clear();
        }


        final DynamicObjectCollection fRoundEntry = dataEntity.getDynamicObjectCollection("entryentity");
        final DynamicObject groupEntry = fRoundEntry.get(0);
        final DynamicObjectCollection fGroupEntry = groupEntry.getDynamicObjectCollection("subentryentity");

        final List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);

        // The method is read once from the round before the loop, because every group row shares
        // the round's method.
        long interviewmethodId = 0L;
        if (roundEntry.getDynamicObject("interviewmethod") != null) {
            interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
        }
        for (int n = 0; n < fGroupEntry.size(); n++) {
            final DynamicObject fGroup = fGroupEntry.get(n);
            final Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            if (!isAddNew) {
                HRDynamicObjectUtils.copy(fGroup, tsrbsIntvGroupEntry.get(n), dontCopyKeys);
                IntvDateUtil.switchDateTime(fGroup, tsrbsIntvGroupEntry.get(n));
            } else {
                DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();
                HRDynamicObjectUtils.copy(fGroup, newGroup);
                IntvDateUtil.switchDateTime(fGroup, newGroup);


                final List<Long> appresIds = Lists.newArrayList();
                // Reads slots groupappresid0 to groupappresid19 and skips zeros. For example, slot
                // values 101, 0 and 205 in slots 0 to 2 give [101, 205]; a twenty-first candidate
                // has no slot.
                for (int i = 0; i < 20; i++) {
                    long appresid = fGroup.getLong(GROUPAPPRESID + i);
                    if (appresid != 0L) {
                        appresIds.add(appresid);
                    }
                }
                // The new row's candidate list is emptied before the model value is set, so only
                // the ids gathered above remain.
                final DynamicObjectCollection dynamicObjectCollection = newGroup.getDynamicObjectCollection("groupcandate");
                //清空
                dynamicObjectCollection.clear();
                this.getModel().setValue("groupcandate", appresIds.toArray(), n);

                if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                    this.getModel().setValue("addressdetail", null, n);
                }
                intvHr2intvColl(newGroup, n, noBosUserNames);
            }
        }
        return noBosUserNames;
    }

    /**
     * The receptionist subject is taken from the receptionist message child only when the notice
     * is on, a receptionist is set and that child view is still open; otherwise it is set to null.
     */
    private void processReceptionist(DynamicObject entity) {
        boolean copiNotice = entity.getBoolean("noticereceptionist");
        String msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
        String receptionist = entity.getString("receptionist");
        if (!copiNotice || HRStringUtils.isEmpty(receptionist) || HRStringUtils.isEmpty(msgPageId) || Objects.isNull(this.getView().getView(msgPageId))) {
            entity.set("recptheme", null);
        } else {
            String value = (String) this.getView().getView(msgPageId).getModel().getValue("emailtheme");
            entity.set("recptheme", value);
        }
    }

    /**
     * noticecopiedperson reads the candidate message child; any other notice key reads the
     * interviewer child.
     */
    private void processTheme(DynamicObject entity, String noticeKey, String themeKey) {
        String msgPageId;
        if ("noticecopiedperson".equals(noticeKey)) {
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        } else {
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        }
        boolean notice = entity.getBoolean(noticeKey);
        // A notice that is off, or a child form that is missing or closed, clears the theme to
        // null so no stale subject is saved.
        if (!notice || HRStringUtils.isEmpty(msgPageId) || Objects.isNull(this.getView().getView(msgPageId))) {
            entity.set(themeKey, null);
        } else {
            String value = (String) this.getView().getView(msgPageId).getModel().getValue("emailtheme");
            entity.set(themeKey, value);
        }
    }

    /**
     * Reacts to notice toggles, mode changes and method changes, then decides whether the change
     * should set the dirty marker that beforeClosed checks.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Changes with an empty change set are ignored, since the first entry is read below.
        if (evt.getChangeSet().length <= 0) {
            return;
        }
        String name = evt.getProperty().getName();
        String intvorgfrm = (String) this.getModel().getValue("intvorgfrm");
        ChangeData changeData = evt.getChangeSet()[0];
        // Any property whose name contains "notice" is treated as a boolean toggle;
        // switchStatusByRole then acts only on its three known names.
        if (name.contains("notice")) {
            Boolean flag = (Boolean) changeData.getNewValue();
            switchStatusByRole(name, flag);
        } else if (name.equals("intvorgfrm")) {
            FormShowParameter showParameter = new FormShowParameter();
            String intvType = setCladPageAndGetIntvType(intvorgfrm, showParameter);

            if (!"C".equals(intvorgfrm)) {
                OperationStatus status = this.getView().getFormShowParameter().getStatus();
                if (OperationStatus.ADDNEW.equals(status)) {
                    getModel().setValue("interviewmethod", ArgIntvHelper.INSTANCE.getIntvMethod(TSIRMPreDataEnum.KEY_1010.getId()));
                }
            }
            // The cache entries that point save to the child form are replaced only when the show
            // parameter came back with a page id.
            if (HRStringUtils.isNotEmpty(showParameter.getPageId())) {
                this.getView().getPageCache().put(GROUP_FORM_PAGE_ID, showParameter.getPageId());
                this.getView().getPageCache().put("intv_form_type", intvType);
            }


        } else if (name.equals("interviewmethod")) {
            if ("A".equals(intvorgfrm)
                    || "D".equals(intvorgfrm)) {
                String pageId = this.getView().getPageCache().get(GROUP_FORM_PAGE_ID);
                if (HRStringUtils.isNotEmpty(pageId)) {
                    IFormView view = this.getView().getView(pageId);
                    view.updateView();
                    this.getView().sendFormAction(view);
                }
            }
            switchAll();
        } else if ("interviewtheme".equals(name)) {
            switchAll();
        }
        // Changes to these fields set the dirty marker, except in the skip cases below.
        List<String> mainFieldList = Lists.newArrayList("interviewtitle", "intvorgfrm", "interviewmethod", "interviewtheme", INTERVIEWEVL, "receptionist", "ccperson");
        if (mainFieldList.contains(name)) {
            IPageCache pageCache = this.getView().getPageCache();
            final String intvOrgFrm = pageCache.get(this.getView().getPageId() + "intvorgfrm");
            final String interviewevl = pageCache.get(this.getView().getPageId() + INTERVIEWEVL);
            final OperationStatus status = this.getView().getFormShowParameter().getStatus();

            // A pending one-shot marker from afterCreateNewData is consumed and the change is
            // ignored.
            if (INTERVIEWEVL.equals(name)) {
                if (!HRStringUtils.isBlank(interviewevl)) {
                    pageCache.remove(this.getView().getPageId() + INTERVIEWEVL);
                    return;
                } else {
                    // This path reloads the position and calls getDefaultIntEvaTable again, which
                    // also refreshes the cached org, category and scene ids.
                    DynamicObject positionDynObj = getPosition();
                    Long defaultTableId = getDefaultIntEvaTable(positionDynObj);
                    List<Long> currentTableIdList = new ArrayList<>();
                    List<Long> dbTableIdList = new ArrayList<>();
                    DynamicObjectCollection roundCollection =
                            getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry");
                    roundCollection.forEach(round -> {
                        DynamicObject interviewEvl = round.getDynamicObject(INTERVIEWEVL);
                        if (null == interviewEvl) {
                            return;
                        }
                        long currentTableId = interviewEvl.getLong("id");
                        currentTableIdList.add(currentTableId);
                    });
                    // On a new record, tables that all equal the position default are not counted
                    // as an edit. allMatch is true for an empty list, so rows with no table also
                    // pass.
                    if (currentTableIdList.stream().allMatch(id -> id.equals(defaultTableId))
                            && OperationStatus.ADDNEW.equals(status)) {
                        return;
                    }
                    // On edit, the saved record is read from the database. If every current table
                    // id already appears among its saved ids, the change does not count.
                    if (OperationStatus.EDIT.equals(status)) {
                        DynamicObject dbArgIntv = ArgIntvHelper.selectById(getModel().getDataEntity(true).getLong("id")
                                , "tsirm_argintv");
                        roundCollection = dbArgIntv.getDynamicObjectCollection("tsirm_intvroundentry");
                        roundCollection.forEach(round -> {
                            DynamicObject interviewEvl = round.getDynamicObject(INTERVIEWEVL);
                            if (null == interviewEvl) {
                                return;
                            }
                            long currentTableId = interviewEvl.getLong("id");
                            dbTableIdList.add(currentTableId);
                        });
                        if (new HashSet<>(dbTableIdList)
                                .containsAll(currentTableIdList)) {
                            return;
                        }
                    }
                }
            }

            // A mode change is ignored when its one-shot marker is pending or the record is not
            // new, so mode changes in edit never set the marker.
            if ("intvorgfrm".equals(name)) {
                if (!HRStringUtils.isBlank(intvOrgFrm) || !OperationStatus.ADDNEW.equals(status)) {
                    pageCache.remove(this.getView().getPageId() + "intvorgfrm");
                    return;
                }
            }
        }
        if (("status").equals(name)) {
            return;
        }
        // Every other change records the page as changed under a key that is unique to this page
        // id.
        this.getView().getPageCache().put("tsirm_argintvCHANGE" + this.getView().getPageId(), "1");
    }

    /**
     * Re-applies each role's notice panel from the model's current switch values.
     */
    private void switchAll() {

        Boolean noticecopiedperson = (Boolean) getModelVal("noticecopiedperson");
        switchStatusByRole("noticecopiedperson", noticecopiedperson);
        Boolean noticereceptionist = (Boolean) getModelVal("noticereceptionist");
        switchStatusByRole("noticereceptionist", noticereceptionist);
        Boolean noticeinterviewer = (Boolean) getModelVal("noticeinterviewer");
        switchStatusByRole("noticeinterviewer", noticeinterviewer);
    }

    /**
     * Round row 0 holds the method, the theme and the evaluation table used across this form.
     */
    private DynamicObject getRound() {
        return this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("tsirm_intvroundentry").get(0);
    }

    /**
     * Embeds the child form for mode A, B or C in flexpanelap6 and returns the mode letter. Any
     * other value shows nothing and returns "", leaving the show parameter without a page id.
     */
    @NotNull
    private String setCladPageAndGetIntvType(String intvorgfrm, FormShowParameter showParameter) {
        String intvType;
        if ("A".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_commoninfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            intvType = "A";
            getView().showForm(showParameter);
        } else if ("B".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_unifarginfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            getView().showForm(showParameter);
            intvType = "B";
        } else if ("C".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_unifpersoninfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            getView().showForm(showParameter);
            intvType = "C";
        } else {
            intvType = "";
        }
        return intvType;
    }

    /**
     * Builds a fresh parameter entity for the role from its shared template via
     * BeanUtils.copyProperties, so the template is not changed. Edit status uses the
     * cancel-interview message scene; all others use the arrange-interview scene.
     */
    private void switchStatusByRole(String name, Boolean flag) {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final OperationStatus status = formShowParameter.getStatus();
        String cfgMsgScenesId = status == OperationStatus.EDIT ? CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId() : CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId();
        if ("noticecopiedperson".equals(name)) {
            InterviewPageParamEntity copiedPersonPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY,copiedPersonPageParamEntity);
            copiedPersonPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);
            switchStatus(copiedPersonPageParamEntity);
        } else if ("noticereceptionist".equals(name)) {
            InterviewPageParamEntity receiverPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.RECEPTIONIST_PAGEPARAMENTITY, receiverPageParamEntity);
            receiverPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);

            switchStatus(receiverPageParamEntity);
        } else if ("noticeinterviewer".equals(name)) {
            InterviewPageParamEntity interviewerPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.INTVER_PAGEPARAMENTITY, interviewerPageParamEntity);
            interviewerPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);

            // Any call for the interviewer role, whether the switch was turned on or off, also
            // sets interviewerai to true.
            switchStatus(interviewerPageParamEntity);
            //后台勾选AI
            this.getModel().setValue("interviewerai", true);

        }
    }

    /**
     * A true flag opens the role's message-configuration child with the interview's context
     * variables. A false flag hides the role's panels, closes that child and drops its cached
     * state.
     */
    private void switchStatus(InterviewPageParamEntity pageParamEntity) {
        Boolean noticeFalge = pageParamEntity.getNoticeFalge();

        // The flag is unboxed here, so callers must pass a non-null Boolean.
        if (noticeFalge) {
            pageParamEntity.setFlodFlag(Boolean.TRUE);
            switchUpOrAn(pageParamEntity.getFlexUnflod());
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod());
            this.getView().setVisible(Boolean.TRUE, pageParamEntity.getFlexCollapse());
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            map.put("msgSceneType", pageParamEntity.getCfgMsgScenes());
            // The theme, method and candidate values are read from the current model, so the
            // message child shows the latest choices.
            map.put("intvcategory", getRound().getLong("interviewtheme.id"));
            map.put("msgReceiverType", pageParamEntity.getMsgReceiverTypeId());
            map.put("recruitmentType", 1030L);
            map.put("intvmethod", getIntvMethod());

            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The current date is passed in ISO yyyy-MM-dd form.
            map.put("currentdaytime", LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE));
            // Uses the name of the first candidate only; the intvcandate field must hold at least
            // one row.
            String appfileName = dataEntity.getDynamicObjectCollection("intvcandate")
                    .get(0).getDynamicObject("fbasedataid").getString("name");
            map.put("interviewcandiname", appfileName);
            map.put("interviewarrangeperson", TSCRequestContext.getUserName());
            String hrPhone = UserServiceHelper.getCurrentUser("phone").getString("phone");
            map.put("interviewarrangephone", hrPhone);
            map.put("receiverType", pageParamEntity.getMsgReceiverTypeId());
            map.put("businessId", this.getModel().getDataEntity(true).getString("id"));
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            map.put("fromType", "0");
            // fromType is "0" for new or view status and "1" in edit; setExtParam sends the same
            // convention at send time.
            if (OperationStatus.EDIT.equals(status)) {
                map.put("fromType", "1");
            }
            map.put("businessObject", this.getModel().getDataEntity(true));
            IntvVariableInfoHelper.setVariableInfoByPosition(map, getPosition());

            this.getView().setVisible(Boolean.TRUE, pageParamEntity.getTargetKey());
            showCfgMsgIncontainer(pageParamEntity.getTargetKey(), map, pageParamEntity);
        }
        else {
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod(), pageParamEntity.getFlexCollapse());
            pageParamEntity.setFlodFlag(Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getTargetKey());
            // Uses the entity's page id when set, else the id cached by an earlier
            // showCfgMsgIncontainer for this receiver type.
            final String msgPageId = StringUtils.isEmpty(pageParamEntity.getMsgPageId()) ? getMsgPageIdByPageCache(pageParamEntity.getMsgReceiverTypeId()) : pageParamEntity.getMsgPageId();
            if (StringUtils.isNotEmpty(msgPageId)) {
                final IFormView msgView = this.getView().getView(msgPageId);
                if (msgView != null) {
                    msgView.close();
                    this.getView().sendFormAction(msgView);
                }
                // After closing, the stored JSON for the receiver type is removed, so
                // getMsgPageIdByPageCache returns "" for it afterwards.
                pageParamEntity.setMsgPageId("");
                this.getView().getPageCache().removeBigObject(pageParamEntity.getMsgReceiverTypeId());
            }

        }
    }

    /**
     * Returns 0 when the first round has no method chosen.
     */
    private Long getIntvMethod() {
        DynamicObject round = getRound();
        DynamicObject interviewMethod = round.getDynamicObject("interviewmethod");
        return Objects.isNull(interviewMethod) ? 0L : interviewMethod.getLong("id");
    }

    /**
     * The message child opens with its AI option preset to true. The entity, now holding the
     * child's page id, is stored as JSON under the receiver type id, which is how the rest of this
     * class finds the child again.
     */
    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        //默认选中
        map.put("interviewerai", true);
        String msgPageId = CommonShowForm2IntvUtil.showForm("tsirm_cfgmsgintegrate", targetKey, ShowType.InContainer, this.getView(), map);
        pageParamEntity.setMsgPageId(msgPageId);
        String msgReceiverTypeId = pageParamEntity.getMsgReceiverTypeId();
        this.getView().getPageCache().putBigObject(msgReceiverTypeId, JSON.toJSONString(pageParamEntity));
    }

    /**
     * Only fold and unfold keys act here; the other clickable keys registered earlier fall through
     * with no action.
     */
    @Override
    public void click(EventObject evt) {
        final Control sControl = (Control) evt.getSource();
        final String key = sControl.getKey();

        if (PACK_UP_AND_AN.contains(key)) {
            switchUpOrAn(key);
        }

    }

    /**
     * The first four characters pick the role. For example, "intespanup" gives prefix "inte", so
     * inteflexupspan and flexmsginte are hidden and inteflexanspan is shown. An "an" key does the
     * reverse.
     */
    private void switchUpOrAn(String key) {
        int prefixLength = 4;
        String variateType = key.substring(0, prefixLength);

        String flexUpSpan = variateType + "flexupspan";
        String flexAnSpan = variateType + "flexanspan";
        String targetKey = "flexmsg" + variateType;


        // Any key not containing vectorapup or spanup is treated as an unfold key.
        if (key.contains("vectorapup") || key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, flexUpSpan, targetKey);
            this.getView().setVisible(Boolean.TRUE, flexAnSpan);
        } else {
            this.getView().setVisible(Boolean.FALSE, flexAnSpan);
            this.getView().setVisible(Boolean.TRUE, flexUpSpan, targetKey);
        }
    }

    /**
     * The save bar item runs the same arg_intv pre-check as beforeDoOperation and is cancelled
     * when it fails.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        final String itemKey = evt.getItemKey();

        if ("bar_save".equals(itemKey)) {
            evt.setCancel(!IntvOperateUtils.invokeOperate(this.getView(), "arg_intv"));
        }

    }

    /**
     * Checks each application file in turn: a gray flow lock adds one message and skips the status
     * check for that file, and a file whose status is not in process adds another. The license
     * check runs next, and a license failure returns false before any collected message is shown.
     */
    private Boolean validateHandle(List<Long> appFileIdList) {
        List<DynamicObject> appFileList = BaseHelper.selectByIdList(appFileIdList, "tsirm_appfilemdl");
        List<String> messageList = new ArrayList<>();
        appFileList.forEach(appFile -> {
            // Lock data is fetched one file at a time, keyed by the file's id.
            Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFile));
            String flowLockStatus = flowLockData.get(appFile.getLong("id"));
            // 灰色工作流挂起，不能进行面试安排
            if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockStatus)) {
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("“%s”已锁定，无法进行“安排面试”。",
                                "ArgIntvBaseEdit_31",
                                "tsc-tsirm-formplugin"),
                        appFile.getString("name"));
                messageList.add(errorMsg);
                return;
            }
            // 判断简历状态
            String fileStatus = appFile.getString("filestatus");
            String fileStatusDesc = AppFileHelper.getFileStatusDesc(appFile);
            if (!AppFileStatusEnum.IN_PROCESS.getValue().equals(fileStatus)){
               String errorMsg= String.format(Locale.ROOT, ResManager.loadKDString(
                       "%s处于%s状态，无法进行\"安排面试\"。",
                       "ArgIntvBaseEdit_32",
                       "tsc-tsirm-formplugin"),
                       appFile.getString("name"),
                       fileStatusDesc);
                messageList.add(errorMsg);
            }
        });

        if (!validateLicense(appFileList.stream().map(app -> app.getLong("id")).collect(Collectors.toList()), this.getView())) {
            return Boolean.FALSE;
        }

        if (CollectionUtils.isEmpty(messageList)) {
            return true;
        }

        // More than three messages are shown together in an operation-result form; three or fewer
        // each appear as a separate error notification.
        if (messageList.size() > 3) {
            String errorTitle = ResManager.loadKDString("面试安排失败，请重新安排面试。",
                    "ArgIntvBaseEdit_33",
                    "tsc-tsirm-formplugin");
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.
                    generateBosOperationResultFormShowParam(errorTitle, messageList, false);
            this.getView().showForm(formShowParameter);
        }else {
            messageList.forEach(message -> this.getView().showErrorNotification(message));
        }
        return CollectionUtils.isEmpty(messageList);
    }

    /**
     * Maps the application files to person ids and checks them against a certificate key fixed in
     * the call.
     */
    private static boolean validateLicense(List<Long> appFileIds, IFormView formView) {
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);

        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A",
                "tsirm_appfile_view", pids);
        // A FAIL state whose infoType is FORBIDDEN names the persons behind NEXISTID and EXCEPTID
        // and stops; any other FAIL passes.
        if ("FAIL".equals(resultMap.get("STATE").toString())) {
            Map<String, String> data = (Map<String, String>) resultMap.get("DATA");
            String message = data.get("infoType");
            if (!"FORBIDDEN".equals(message)) {
                return true;
            }
            // Ids from NEXISTID and EXCEPTID are merged, and either list may be absent.
            List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
            List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
            List<Long> resultList = new ArrayList<>(16);
            if (nexistids != null && !nexistids.isEmpty()) {
                resultList.addAll(nexistids);
            }
            if (exceptids != null && !exceptids.isEmpty()) {
                resultList.addAll(exceptids);
            }
            Map<Long, DynamicObject> personByPids = TSIRMCertCommonHelper.getPersonByPids(resultList);
            StringBuilder sbd = new StringBuilder();
            for (Map.Entry<Long, DynamicObject> dynamicObjectEntry : personByPids.entrySet()) {
                DynamicObject person = dynamicObjectEntry.getValue();

                sbd.append(person.getString("name")).append("、");
            }
            // Cuts the trailing "、". For example, persons A and B build "A、B、", which becomes
            // "A、B" in the message.
            String nameTips = sbd.substring(0, sbd.length() - 1);
            formView.showErrorNotification(ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "ArgIntvBaseEdit_0", "tsc-tsirm-formplugin", nameTips));
            return false;
        }
        return true;

    }

    /**
     * 操作后处理
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // When the operation carries message variables, each role's receiver list is enriched and
        // sent through its message child. A successful save also clears the dirty marker.
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        if (source.getOption().containsVariable("cfgMsgVariableValue")) {
            String variableValue = source.getOption().getVariableValue("cfgMsgVariableValue");
            // The JSON maps each receiver-type id to a list of per-message parameter maps.
            Map<String, List<Map<String, Object>>> receiverParams = JSON.parseObject(variableValue, Map.class);
            // Adds the saved record's id and the child-form parameters to each role's list before
            // any message is sent.
            toExtCustomParam(receiverParams, this.getModel().getDataEntity());
            String appfileMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
            String interviewMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
            String receptionistMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
            sendMsg(appfileMsgPageId, receiverParams.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()));
            // AI questions are added only when the intervieweraiemail switch is open and the
            // record's interviewerai flag is set.
            boolean interviewerAIOpen = AiConfigHelper.getInstance().getIfOpen("intervieweraiemail");
            final DynamicObjectCollection candidateCollection = getModel().getDataEntity(true).getDynamicObjectCollection("intvcandate");
            List<Map<String, Object>> interviewerList = receiverParams.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());

            Optional.ofNullable(interviewerList)
                    .ifPresent(intList -> interviewerList.forEach(map -> {
                        // Every interviewer map is flagged as using the interviewer template,
                        // including maps with no arrangement list.
                        map.put("interviewertemplate", true);
                        Object interviewArrangeList = map.get("interviewarrangelist");
                        if (null == interviewArrangeList) {
                            return;
                        }

                        // For each candidate whose "{id}" placeholder appears in the arrangement
                        // list, the placeholder is replaced with that candidate's AI question
                        // text. For example, file 88 replaces "{88}".
                        if (interviewerAIOpen && getModel().getDataEntity(true).getBoolean("interviewerai")) {
                            candidateCollection.forEach(candidate -> {
                                DynamicObject baseData = candidate.getDynamicObject("fbasedataid");
                                if (null == baseData) {
                                    return;
                                }
                                long appFileId = baseData.getLong("id");
                                if (!interviewArrangeList.toString().contains("{" + appFileId + "}")) {
                                    return;
                                }
                                DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                                String question = InterviewEmailHelper.appendAiQuestion(appFile, false);
                                map.put("interviewarrangelist", interviewArrangeList.toString().replace("{" + appFileId + "}", question));
                            });
                            return;
                        }
                    }));
            // Interviewer messages are sent with the maps changed above; the candidate messages
            // were sent earlier and receptionist messages go last.
            sendMsg(interviewMsgPageId, interviewerList);
            sendMsg(receptionistMsgPageId, receiverParams.get(CfgMsgRecvType.RECEIVER.getBaseDataId()));
        }
        // Only a successful save clears the dirty marker, so a failed save still prompts on close.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().getPageCache().remove("tsirm_argintvCHANGE" + this.getView().getPageId());
        }
    }

    /**
     * Applies setExtParam to the candidate, interviewer and receptionist lists in turn.
     */
    private void toExtCustomParam(Map<String, List<Map<String, Object>>> result, DynamicObject entity) {
        setExtParam(result, entity, CfgMsgRecvType.CANDIDATE.getBaseDataId());
        setExtParam(result, entity, CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        setExtParam(result, entity, CfgMsgRecvType.RECEIVER.getBaseDataId());
    }

    /**
     * Adds the record id as businessId to every map of one receiver type. When that role's message
     * child is still open, its custom parameters are merged in with fromType "1" for edit and "0"
     * otherwise.
     */
    private void setExtParam(Map<String, List<Map<String, Object>>> result, DynamicObject entity, String baseDataId) {
        List<Map<String, Object>> mapList = result.get(baseDataId);
        if (CollectionUtils.isEmpty(mapList)) {
            return;
        }
        Optional.of(mapList).ifPresent(
                list-> list.forEach(map-> map.put("businessId", entity.getString("id")))
        );
        String msgPageId = getMsgPageIdByPageCache(baseDataId);
        IFormView msgView = this.getView().getView(msgPageId);
        if (null == msgView) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        String fromType = "0";
        if (OperationStatus.EDIT.equals(status)) {
            fromType = "1";
        }
        MessageCustomCommonService.toExtCustomParamOnSendMessage(mapList, msgView, fromType);
    }

    /**
     * Hands the receiver list to the message child through its custom parameters, then invokes
     * that child's sendmessage operation. A non-empty page id must still name an open view.
     */
    private void sendMsg(String msgPageId, List<Map<String, Object>> msgParamMap) {
        if (ObjectUtils.isNotEmpty(msgPageId)) {
            IFormView msgView = this.getView().getView(msgPageId);
            msgView.getFormShowParameter().getCustomParams().put("receiver_list", msgParamMap);
            msgView.invokeOperation("sendmessage");
        }
    }

    /**
     * Loads the position named by the required position custom parameter. Its string form must
     * parse as a Long.
     */
    private DynamicObject getPosition() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object position = formShowParameter.getCustomParams().get("position");
        Long positionId = Long.valueOf(position.toString());
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        return argIntvHelper.selectPosCat(positionId);
    }

}
