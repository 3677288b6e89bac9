/*
 * Builds the prompt text an AI assistant uses to draft a job description for a position, and
 * starts that assistant from the position page. getParamDesc refills the shared static label maps,
 * asks getTitleValue for one display string per labelled field, joins the non-blank ones into
 * "var001", and hands the map to GptCustomParamService for further entries. customEvent, for the
 * "gptjd" control, leads to showAssistant, which opens the side bar on the root page and starts a
 * fixed process with the bill page id under "pageId". customEventParam builds the payload that
 * setGptEnable pushes to that control to switch between edit and view.
 */
package kd.tsc.tsirm.formplugin.web.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiCommonService;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsrbd.business.domain.gpt.GptCustomParamService;

public class PositionJdService extends AiCommonService
{
    private static final Log LOG = LogFactory.getLog(PositionJdService.class);
    /**
     * One eagerly created instance is shared by all callers, together with the static maps below.
     */
    private static final PositionJdService POSITION_JD_INPUT_SERVICE = new PositionJdService();
    /**
     * Maps a record property to its prompt label; the "workexpdown;workexpup" key stands for two
     * properties that getTitleValue splits apart.
     */
    private static final Map<String, String> COLUMN_KEY_DESC = new ConcurrentHashMap<>(8);
    /**
     * Maps a field key to a boolean flag property read with it: "isedulimit" for education and
     * "isworkexplimit" for the work-year pair.
     */
    private static final Map<String, String> COLUMN_EXT_KEY = new ConcurrentHashMap<>(2);
    private static final Long POSITION_GPT_ID = 1861063171830203392L;
    private static final String WORK_YEAR = "workexpdown;workexpup";
    private static final String NUM = "recruitnum";
    private static final String REC_CATEGORY = "reccategory";
    private static final String REC_SCENE = "recruscene";
    private static final String EDUCATION = "education";
    private static final String ADMIN_ORGS_DPT = "adminorgsdpt";
    private static final String WORK_ADDRS = "workaddrs";
    /**
     * Used when GptCustomParamService resolves no GPT id for the record.
     */
    private static final Long DEFAULT_GPT = 1861063171830203392L;
    public static final String GENERATE_EVENT = "generate";
    private static final String CHANGE_PAGE_STATUS = "changePageStatus";
    private static final String GPT_CONTROL_JD = "gptjd";
    private static final String FBASEDATAID = "fbasedataid";
    private static final String JOB_DUTY_KEY = "jobduty";
    private static final String JOB_REQUIRE_KEY = "jobrequire";
    private static final String GPT_RIGHT_OP = "gptright";
    /**
     * The same id is sent as selectedProcessId to sideBarInit and as the process to
     * startProcessInSideBar.
     */
    private static final long GPT_TASK_ID = 1931212345359480832L;

    /**
     * Refills the shared concurrent maps on each call; the keys never change, so repeated calls
     * only replace the label text.
     */
    private void init() {
        COLUMN_KEY_DESC.put(REC_CATEGORY, ResManager.loadKDString("招聘类型：", "PositionJdInputService_4", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(REC_SCENE, ResManager.loadKDString("招聘场景：", "PositionJdInputService_5", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put("name", ResManager.loadKDString("招聘职位名称：", "PositionJdInputService_6", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(NUM, ResManager.loadKDString("招聘人数：", "PositionJdInputService_7", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(ADMIN_ORGS_DPT, ResManager.loadKDString("用人组织：", "PositionJdInputService_8", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(WORK_ADDRS, ResManager.loadKDString("工作地：", "PositionJdInputService_9", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(EDUCATION, ResManager.loadKDString("学历要求：", "PositionJdInputService_10", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_KEY_DESC.put(WORK_YEAR, ResManager.loadKDString("工作年限要求：", "PositionJdInputService_11", "tsc-tsirm-formplugin", new Object[0]));
        COLUMN_EXT_KEY.put(EDUCATION, "isedulimit");
        COLUMN_EXT_KEY.put(WORK_YEAR, "isworkexplimit");
    }
    private PositionJdService() {
        super();
    }

    public static PositionJdService getInstance(){
        return POSITION_JD_INPUT_SERVICE;
    }
    public Map<String,String> getParamDesc(DynamicObject dynamicObject)
    {
        this.init();
        Map<String,String> param = Maps.newHashMapWithExpectedSize(2);

        StringBuilder paramBuilder = new StringBuilder();

        // The map's iteration order, not the put order in init, decides the order of entries in
        // var001; fields with blank values are left out.
        COLUMN_KEY_DESC.forEach((key, value) -> {
            String titleValue = getTitleValue( dynamicObject, key);
            if (HRStringUtils.isBlank(titleValue))
            {
                return;
            }
            // 去掉分号
            titleValue = titleValue.replace(";", "");
            // Each entry ends with ";", so values first lose their own semicolons: work addresses
            // "A、B" become "工作地：A、B;".
            paramBuilder.append(value).append(titleValue).append(";");
        });
        // For example, a count of 3 and an education name of 本科 add "招聘人数：3人;" and "学历要求：本科;" to
        // this one string.
        param.put("var001", paramBuilder.toString());
        GptCustomParamService instance = GptCustomParamService.getInstance();
        long gptId = instance.getGptId(dynamicObject);
        // A result of 0 means no GPT id was found for the record, so the default id is used.
        if (0L == gptId) {
            gptId = DEFAULT_GPT;
        }
        // The same map is passed in, so any entries this call adds are returned to the caller
        // alongside var001.
        instance.toExtGptCustomParam(gptId,param,dynamicObject);
        return param;
    }

    private String getTitleValue(DynamicObject dynamicObject, String key)
    {
        String titleValue = "";
        String[] keyParts = key.split(";");
        // The combined work-year key is tested both whole and by its two parts, so either part
        // being present is enough; when none is present, the result is "" and the field is left
        // out.
        boolean containKey = dynamicObject.containsProperty(key) || dynamicObject.containsProperty(keyParts[0]) || (keyParts.length > 1 && dynamicObject.containsProperty(keyParts[1]));
        if (!containKey)
        {
            return titleValue;
        }
        switch (key) {
            case WORK_YEAR: {
                String[] column = key.split(";");
                // Both bounds are read as longs and formatted by workexpTras together with the
                // isworkexplimit flag.
                long workExpDown = dynamicObject.getLong(column[0]);
                long workExpUp = dynamicObject.getLong(column[1]);
                boolean workExpLimit = dynamicObject.getBoolean(COLUMN_EXT_KEY.get(key));
                titleValue = PositionDataHelper.workexpTras(workExpDown, workExpUp, workExpLimit);
                break;
            }
            case NUM:
                // "0".endsWith(s) holds only for s equal to "0" or "", so a zero or empty count
                // yields "", while "10" gives "10人".
                titleValue = "0".endsWith(dynamicObject.getString(key)) ? "" : ResManager.loadKDString("{0}人", "PositionJdInputService_2", "tsc-tsirm-formplugin", new Object[]{dynamicObject.getString(key)});
                break;
            case REC_CATEGORY:
            case REC_SCENE:
            case EDUCATION: {
                DynamicObject baseDataObject = dynamicObject.getDynamicObject(key);
                // Only education has an ext key, so only an empty education reference reaches
                // eduTras, which receives the null object and the isedulimit flag. A set
                // reference, or an empty category or scene, takes the else branch.
                if (null == baseDataObject && HRStringUtils.isNotEmpty(COLUMN_EXT_KEY.get(key))) {
                    String extKey = COLUMN_EXT_KEY.get(key);
                    boolean educationLimit = dynamicObject.getBoolean(extKey);
                    titleValue = PositionDataHelper.eduTras(baseDataObject, educationLimit);
                } else {
                    // A set reference gives its localized name; an empty category or scene gives
                    // "", which getParamDesc then skips.
                    titleValue = (null == baseDataObject) ? "" : baseDataObject.getLocaleString("name").getLocaleValue();
                    break;
                }
                break;
            }
            case ADMIN_ORGS_DPT:
            case WORK_ADDRS: {
                DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection(key);
                StringBuilder name = new StringBuilder();
                // Each row of the multi-value field holds its base data under fbasedataid; names
                // are joined with "、", and an empty collection gives "".
                collection.forEach(dy -> {
                    if (name.length() > 0) {
                        name.append('、');
                    }
                    name.append(dy.getDynamicObject(FBASEDATAID).getLocaleString("name").getLocaleValue());
                });
                titleValue = name.toString();
                break;
            }
            default: {
                // Among the labelled keys, only "name" reaches this branch, and it is read as a
                // plain string.
                titleValue = dynamicObject.getString(key);
                if (HRStringUtils.isBlank(titleValue) && !HRStringUtils.isBlank(COLUMN_EXT_KEY.get(key))) {
                    titleValue = dynamicObject.getString(COLUMN_EXT_KEY.get(key));
                    break;
                }
                break;
            }
        }
        return titleValue;
    }

    // 构造推送给自定义控件的事件数据
    public Map<String, Object> customEventParam(String eventName, String type, JSONObject resultObject, String pageStatus)
    {
        // The payload holds code 200, success, the event name, a millisecond timestamp and a data
        // map; "result" is added to the data map only when an object is given.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", eventName);
        result.put("times", System.currentTimeMillis());
        Map<String,Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        if (null != resultObject)
        {
            dataMap.put("result", resultObject);
        }
        dataMap.put("type", type);
        dataMap.put("pageStatus", pageStatus);
        result.put("data", dataMap);
        return result;
    }

    public void getCustomEventParamFromPage(IFormView view)
    {
        this.showAssistant(view);
    }

    private void showAssistant(IFormView view) {

        // When the switch is off, nothing is opened or started and the caller is not told.
        if (!AiConfigHelper.getInstance().getIfOpen("positionjd")) {
            LOG.error("showAssistant fail by position jd config is closed");
            return;
        }
        // The side bar is tied to the main view, or to the parent view when there is no main view.
        IFormView iFormView = view.getMainView();
        if (iFormView == null) {
            iFormView = view.getParentView();
        }
        String rootPageId = iFormView.getPageId();
        //打开面板
        openAssistant(rootPageId);
        Map<String, String> gaiInitConfig = new HashMap<>();
        // The view's own page id is sent rather than the root one, so the bill page can be looked
        // up again from the session.
        gaiInitConfig.put("pageId",view.getPageId());
        LOG.info("start startProcessInSideBar by param map = {}", SerializationUtils.toJsonString(gaiInitConfig));

        //启动流程
        final String defaultInput = ResManager.loadKDString("生成招聘JD信息", "PositionJdService_0", "tsc-tsirm-formplugin", new Object[0]);
        // The arguments go in this order: process id, root page id, config map, and the localized
        // default input text.
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "startProcessInSideBar",
                new Object[] { GPT_TASK_ID, rootPageId, gaiInitConfig, defaultInput });
    }

    /**
     * 打开侧边栏
     *
     * @param rootPageId 根pageId ：主页的pageId
     */
    private static void openAssistant(String rootPageId) {
        // The side bar is switched on and locked with the process preselected; the settings are
        // sent as a JSON string.
        Map<String, Object> map = new HashMap<>(2);
        map.put("switchSide", true);
        map.put("lockSide", true);
        map.put("selectedProcessId", GPT_TASK_ID);
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "sideBarInit", new Object[]{rootPageId, JSON.toJSONString(map)});
    }


    /**
     * 自定义控件事件处理逻辑
     */
    public void customEvent(CustomEventArgs e, IFormView view)
    {
        String key = e.getKey();
        // Events from any other custom control are ignored.
        if (!GPT_CONTROL_JD.equals(key))
        {
            return;
        }
        this.getCustomEventParamFromPage( view);
    }
    /**
     * 修改智能生成按钮的可操作性
     *
     * @param enable true 为编辑态，false 为查看态
     */
    public void setGptEnable(IFormView view,boolean enable){
        // The type is "0" and no result is sent; only pageStatus, "edit" or "view", carries the
        // state.
        Map<String, Object> data = this.customEventParam(CHANGE_PAGE_STATUS, "0", null, enable ? "edit" : "view");
        CustomControl control = (CustomControl) view.getControl(GPT_CONTROL_JD);
        // Forms that lack the "gptjd" control are left unchanged.
        if (null != control) {
            control.setData(data);
        }
    }
}
