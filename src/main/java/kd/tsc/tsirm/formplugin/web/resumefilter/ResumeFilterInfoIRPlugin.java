/*
 * Shows one resume-filter task to its assigned handler: a header for the application file, an
 * embedded application-history page, a feedback list and a feedback form. Each tab and container
 * is filled by opening another form in place. The task id is worked out by getTaskId from the
 * page's show parameters, and the binding and click handlers all start from it. afterBindData
 * loads the task and checks that the current user is its filter handler, then initView hands the
 * candidate and application file on to initHead and initTab. Toolbar items are sent through
 * clickEventMap.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.formplugin.web.intv.service.InterviewerService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class ResumeFilterInfoIRPlugin extends AbstractFormPlugin implements TabSelectListener {
    private static final String CANDPIC = "candpic";         // 头像
    private static final String LBLNAME = "lblname";         // header 姓名
    private static final String LBLNUMBER = "lblnumber";       // header 人才库编号
    private static final String LBLBASICINFO = "lblbasicinfo";    // header 基本信息
    private static final String LBLPOSNAME = "lblposname";      // header 应聘岗位
    private static final String LBLPOSBUNAME = "lblposbuname";    // header 应聘组织
    private static final String LBLADMIN = "lbladmin";        // header 管理人
    private static final String LBLCURLINKSTATUS = "lblcurlinkstatus"; // header 当前状态
    private static final String TABPAGEAP = "tabpageap";      // 应聘履历/溢出选中的tab
    private static final String APPRESUME = "appresume";      // 应聘履历
    private static final String EVALUATEDINFO = "evaluatedinfo";   // 入库反馈
    private static final String ADMINORG = "adminorg";        // 管理人组织
    private static final String RESUMESTOADD = "resumestoadd";    // 待筛X份
    private static final String FILTERFEEDBACK = "filterfeedback"; // 入库反馈页名称
    private static final String FILTERHANDLEPEOPLE_ID = "filterhandlepeople_id";  // 筛选处理人字段名称
    private static final String TOOLBARP = "tbmain";          // 工具条控件key
    private static final String APPFILEID = "appFileId";        // 投递档案ID
    private static final String RESTASKID = "resTaskId";       // 简    历筛选任务id
    private static final String PKID = "pkId";//页面主id
    private static final String TASKID = "taskId";//页面自定义taskId
    private static final String KEY_HEAD_LAP = "head_lap";
    private static final Integer INITIAL_CAPACITY = 16;
    private static final String WF_APPID = "wftask"; // 待办中打开
    private static final String AI_HIGHLIGHT_FLEX = "aihighlightflex"; // AI亮点标签

    /**
     * 关注亮点标签类型
     */
    private static final String RESUME_LIGHT_CONCERN_CUSTOM_KEY = "resumesummary";

    /**
     * Maps a toolbar item key to its handler, and itemClick ignores any key not listed here. Each
     * plugin instance fills its own map in the instance initializer below, so a page refreshes itself.
     */
    private Map<String, Consumer> clickEventMap = new HashMap<>(INITIAL_CAPACITY);

    {
        // 刷新
        clickEventMap.put("tblrefresh", (Consumer<Object>) (evt) -> this.refreshPage());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The header is filled only when there is a task id that is neither null nor zero and the
        // task row, its appfile reference and the file itself all resolve; otherwise the method
        // returns quietly. The handler check that afterBindData makes is not made here.
        Long resTaskId = this.getTaskId();
        if (null == resTaskId || 0L == resTaskId) {
            return;
        }

        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        if (null == resFiTaskObject) {
            return;
        }

        DynamicObject appfileObject = resFiTaskObject.getDynamicObject("appfile");
        if (null == appfileObject) {
            return;
        }

        DynamicObject appFile = AppFileHelper.queryOne(appfileObject.getLong("id"));
        InterviewerService.getInstance().setHeadValue(getView(), appFile);
    }

    @Override
    public void registerListener(EventObject e) {
        // The toolbar's item clicks go through itemClick, and clicks on the applied-position flex
        // panel go through click.
        super.registerListener(e);
        ((Toolbar) this.getControl("tbmain")).addItemClickListener(this);
        ((Tab) this.getControl("tabap")).addTabSelectListener(this);
        this.addClickListeners(new String[]{"applypositionflex"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // A key with no entry in clickEventMap is ignored after the base handling, so a new
        // toolbar button needs a matching map entry.
        Consumer consumer = clickEventMap.get(evt.getItemKey());
        if (consumer == null) {
            return;
        }
        consumer.accept(evt);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Tab tab = (Tab) this.getControl("tabap");
        // The application-history tab is made active before any data check, so it is active even
        // when the page goes on to show an error.
        tab.activeTab("appresume");
        Long resTaskId = this.getTaskId();
        if (resTaskId == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("筛选任务ID不能为空！", "ResumeFilterInfoPlugin_1", "tsc-tsrbs-formplugin", new Object[0]));
            return;
        }

        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        // The same notification is shown when the task is missing and when its filter handler is
        // not the current user, so another user's task looks as if it does not exist. The checks
        // stop here before initView, so none of the embedded pages are opened.
        if (resFiTaskObject == null || TSCRequestContext.getUserId() != resFiTaskObject.getLong(FILTERHANDLEPEOPLE_ID)) {
            this.getView().showErrorNotification(ResManager.loadKDString("筛选任务数据不存在！", "ResumeFilterInfoPlugin_2", "tsc-tsrbs-formplugin", new Object[0]));
            return;
        }

        this.initView(resFiTaskObject);

        DynamicObject appfileObject = resFiTaskObject.getDynamicObject("appfile");
        if (null == appfileObject) {
            return;
        }

        // The application file is queried again by id, rather than using the reference object on
        // the task, before setHeadValue and the highlight labels read from it.
        DynamicObject appFile = AppFileHelper.queryOne(appfileObject.getLong("id"));
        InterviewerService.getInstance().setHeadValue(getView(), appFile);

        String light = appFile.getString("talenthighlight_tag");
        String concern =  appFile.getString("talentconcern_tag");
        DynamicObjectCollection lightLabelCollection = appFile.getDynamicObjectCollection("talenthighlightlabel");
        DynamicObjectCollection concernLabelCollection = appFile.getDynamicObjectCollection("talentconcernlabel");
        // True when at least one of the four sources is non-empty: the highlight text, the concern
        // text, the highlight label collection or the concern label collection.
        boolean hasLightOrConcernLabel = HRStringUtils.isNotEmpty(light) || HRStringUtils.isNotEmpty(concern) ||
                !CollectionUtils.isEmpty(lightLabelCollection) || !CollectionUtils.isEmpty(concernLabelCollection);
        // The AI panel is shown only when the "interviewerairesume" AI switch is on and some label
        // data exists. For example, with the switch on but all four sources empty, the panel is
        // hidden and showResumeConcernAndLight is not called.
        boolean showAi = AiConfigHelper.getInstance().getIfOpen("interviewerairesume") && hasLightOrConcernLabel;
        getView().setVisible(showAi, AI_HIGHLIGHT_FLEX);
        if (showAi) {
            InterviewerService.getInstance().showResumeConcernAndLight(getView(), RESUME_LIGHT_CONCERN_CUSTOM_KEY, concern, concernLabelCollection,
                    light, lightLabelCollection);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Long resTaskId  = this.getTaskId();
        // The task id goes into the page cache under "intvTaskId" before showPosition runs. When
        // getTaskId returns null, String.valueOf stores the text "null".
        this.getView().getPageCache().put("intvTaskId", String.valueOf(resTaskId));
        InterviewerService.getInstance().showPosition(getView(), evt, "resumeFilter");
    }

    private void refreshPage() {
    }

    /**
     * 初始化tab区域
     *
     * @param resumeObject 简历数据，不允许为空
     * @param appFileId    投递档案id
     */
    public void initTab(DynamicObject resumeObject, long appFileId) {
        // Both steps below read from resumeObject, so it must not be null. The tab page identified
        // by TABPAGEAP is always hidden.
        String resumestoadd = resumeObject.getString(RESUMESTOADD); //待筛简历份数数据
        this.getView().setVisible(false, TABPAGEAP); //待筛简历份数不展示
        this.initAppPage(resumeObject);
        // The feedback list gets the application file id under the parameter name "appFileId" and
        // is embedded in the evaluatedinfo container.
        this.initFormShowParameter(appFileId, APPFILEID, EVALUATEDINFO, "tsirm_rsmflfeedbacklistir");
    }

    /**
     * 初始化应聘履历
     *
     * @param resumeObject 简历，取其id打开应聘履历页面
     */
    public void initAppPage(DynamicObject resumeObject) {
        BaseShowParameter appResShowParameter = new BaseShowParameter();
        // The form opens in view status on the resume's primary key, embedded in the appresume
        // container.
        appResShowParameter.setPkId(resumeObject.getLong("id"));
        //应聘履历布局
        appResShowParameter.setFormId("tsirm_srrsm_layout");
        appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appResShowParameter.getOpenStyle().setTargetKey(APPRESUME);
        appResShowParameter.setStatus(OperationStatus.VIEW);
        appResShowParameter.setCustomParam("pagestatussign", "see");
        this.getView().showForm(appResShowParameter);
    }

    /**
     * 初始化附加界面
     *
     * @param value     入参值，投递档案id或筛选任务id
     * @param name      入参名
     * @param targetKey 所在容器的key
     * @param formId    要打开的页面
     */
    public void initFormShowParameter(Object value, String name, String targetKey, String formId) {
        // Helper for embedding any form by id: one custom parameter (name/value) is passed, and
        // the form is shown inside the container whose key is targetKey.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam(name, value);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        this.getView().showForm(showParameter);
    }

    /**
     * 读取推荐人缓存的组织id
     *
     * @param appFileId        投递档案id
     * @param referencesObject 筛选推荐人
     * @param pkValue          筛选任务主键
     */
    public void initHead(long appFileId, DynamicObject referencesObject, Object pkValue) {
        // With no recommender, nothing is read. Otherwise the organisation id is looked up in the
        // distributed cache under "RESSCR_REFERENCES_ID:" plus the recommender id. Long.parseLong
        // throws NumberFormatException if the cached text is not numeric.
        if (referencesObject == null) {
            return;
        }
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String org = (String)cache.get("RESSCR_REFERENCES_ID:" + referencesObject.getLong("id"));
        Long orgId = null;
        if (HRStringUtils.isNotEmpty(org)) {
            orgId = Long.parseLong(org);
        }
    }

    /**
     * 获取筛选任务id
     *
     * @return 筛选任务id
     */
    public Long getTaskId() {
        // The id is resolved from four sources, tried in order, and the first non-zero result
        // wins: the custom parameter "id"; the bill's pkId; the node id mapped from the custom
        // "taskId"; and, for pages opened from the "wftask" app, the id of the model's data
        // entity. For example, a custom id of "123" (string or number) returns 123 straight away.
        Object id=this.getView().getFormShowParameter().getCustomParam("id");
        Long taskId = null;
        if( null != id ){
        	taskId= Long.valueOf(String.valueOf(id));
        }
    	if( taskId != null ){
    		return taskId;
    	}
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	if(formShowParameter instanceof BillShowParameter){
    		 // When the bill has no pkId, the value falls back to "0", so the chain moves on to
    		 // the next source instead of failing.
    		 String pkId = Optional.ofNullable(((BillShowParameter) this.getView().getFormShowParameter()).getPkId()).map(String::valueOf).orElse("0");
        	 taskId = Long.valueOf(pkId);
    	}else{
    		taskId = 0L;
    	}
    	if( taskId != 0L ){
    		return taskId;
    	}
        Long freeTaskId = (Long)this.getView().getFormShowParameter().getCustomParam(TASKID);
        if(freeTaskId != null){
            taskId = ResumerFilterBiz.init().getNodeIdByBusinesskey(freeTaskId);
        }

        String appId = this.getView().getFormShowParameter().getAppId();
    	 if( WF_APPID.equals( appId ) && taskId == 0L ){
         	taskId = this.getModel().getDataEntity().getLong("id");
         }
    	// Zero is used internally to mean "not found", and it is turned into null for callers.
    	return taskId == 0L ? null : taskId;
    }

    /**
     * 处理form的界面逻辑
     *
     * @param resFiTaskObject 简历筛选任务数据，不允许为空
     */
    public void initView(DynamicObject resFiTaskObject) {
        // Either a missing candidate resume or a missing appfile reference stops the page with a
        // KDBizException.
        long resumeObjectId = resFiTaskObject.getLong("candidate");
        DynamicObject resumeObject = ResumeFilterHelper.getInstance().getRsmById(resumeObjectId);
        if (resumeObject == null) {
            throw new KDBizException("Candidate data is null");
        }

        DynamicObject appfileObject = resFiTaskObject.getDynamicObject("appfile");
        if (appfileObject == null) {
            throw new KDBizException("AppFile data is null");
        }
        // The application file id is kept in the page cache under "appFileId" as a string, for
        // later use by this view.
        this.getView().getPageCache().put("appFileId", appfileObject.getString("id"));
        DynamicObject referencesObject = resFiTaskObject.getDynamicObject("filterrecommender");
        this.initHead(appfileObject.getLong("id"), referencesObject, resFiTaskObject.getPkValue());
        this.initTab(resumeObject, appfileObject.getLong("id"));
        int filterfeedbackstatus = resFiTaskObject.getInt("filterfeedbackstatus");
        // The feedback container gets the task id as "resTaskId". When filterfeedbackstatus equals
        // 3, the form tsirm_rsmflfeedbackinfoir is opened; for any other value,
        // tsirm_rsmflfeedbackir is opened.
        this.initFormShowParameter(resFiTaskObject.getString("id"), RESTASKID, FILTERFEEDBACK, filterfeedbackstatus == Integer.parseInt("3") ? "tsirm_rsmflfeedbackinfoir" : "tsirm_rsmflfeedbackir");

    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent){
    }
}
