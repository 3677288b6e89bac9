/*
 * Builds the interview evaluation cards for one application. It reads the "applicationid" custom
 * parameter and loads its interview rows, making one card row per application file task, with the
 * newest interview first. The first interviewer's values go into the unnumbered fields and later
 * interviewers' values into fields with a numeric suffix. A card button click is handled in click,
 * which stores the card row and interviewer suffix in the page cache; confirmCallBack and
 * closedCallBack read that cache back to refresh just that card. A combo field change opens the
 * sign-status, reply or total-result dialogs, or asks to cancel the interview, after a permission
 * check; subclasses supply buttonShow.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 面试评价信息基类
 */
abstract class IntervEvalBasePlugin extends HRDynamicFormBasePlugin implements ClickListener {
    /**
     * Shared logger; dbResult uses it to record query failures and failures to close the data set.
     */
    private static final Log logger = LogFactory.getLog(IntervEvalBasePlugin.class);
    /**
     * Permission item id that propertyChanged checks, for the current user on tsirm_appfiletask,
     * before it opens the reply dialog.
     */
    private static final String UPDATE_REPLY = "33F86+T2GCAY";//修改答复状态
    /**
     * Permission item id checked before the cancel-interview confirmation is shown.
     */
    private static final String CARD_CANCEL = "1U+1+J+KGD5X";//取消面试
    /**
     * Permission item id checked before the total result dialog is opened.
     */
    private static final String UPDATE_TOTAL_RESULT = "33F8=CSJ9FSZ";//修改总结果
    /** Map初始容量 */
    private static final int MAPCOUNT = 16;

    //多面试官时需加序号的面试评价字段
    protected final Set<String> INTEVALKEYS = new HashSet<>(Arrays.asList("intver", "intvcontent", "invtevlsts",
            "intvevlrslt", "intvevltime", "generpeople", "insteval", "repevl", "intervpk", "interviewevl", "handlestatus", "currentpermiss"));
    //取消面试
    private static final String BUTTON_CANCEL = "cancelIntv";
    //面试评价卡片上的按钮
    public static final Set<String> BUTTON_KEY = ConcurrentHashMap.newKeySet();
    //需要添加到面试评价卡片按钮集上默认的按钮
    protected static final List<String> TOADDBUTTONKEY = new ArrayList<>
            (Arrays.asList("insteadbutton", "uninsteadbutton", "urgebutton", "unarrived", "viewbtn"));

    /**
     * Parent entity ids that count as opening entrances; when the parent view is one of them,
     * afterCreateNewData records its id in the page cache under "tssrm_assessment".
     */
    private final Set<String> PAGE_ENTRANCE = new HashSet<>(Arrays.asList("tso_hirerecommend", "tso_hirejobrank"));

    /**
     * Wires the unnumbered default buttons directly, then every numbered copy and the video
     * address control, so that all of them reach click; each getControl result is used at once, so
     * these controls must exist on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button insteadButton = this.getView().getControl("insteadbutton");
        insteadButton.addClickListener(this);
        Button uninsteadButton = this.getView().getControl("uninsteadbutton");
        uninsteadButton.addClickListener(this);
        Button urgeButton = this.getView().getControl("urgebutton");
        urgeButton.addClickListener(this);
        Button unarrivedButton = this.getView().getControl("unarrived");
        unarrivedButton.addClickListener(this);
        Button viewBtn = this.getView().getControl("viewbtn");
        viewBtn.addClickListener(this);

        // Numbered button copies serve the second and later interviewers on a card. The unnumbered
        // buttons above serve the first. The copies' keys are set before they are listened to.
        this.setButtonKey();
        // Registers the keys one at a time; BUTTON_KEY holds the 45 keys from setButtonKey (5
        // buttons times suffixes 1 to 9).
        for (String key : BUTTON_KEY) {
            this.addClickListeners(new String[]{key});
        }
        // The video address control is handled first in click and returns before any evaluation
        // lookup.
        this.addClickListeners(new String[]{"vedioaddressap"});
    }

    /**
     * Routes a card button click; the video address control opens its own modal, and every other
     * button works on the interviewer whose suffix is taken from the button key.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("vedioaddressap".equals(key)) {
            // Reads both video address copies from the card row that is current at click time.
            int index = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");
            DynamicObjectCollection entryObjects = this.getModel().getEntryEntity("myfieldcontainer");

            String candatevedioaddresscopyValue = entryObjects.get(index).getString("candatevedioaddresscopy");//候选人访问地址
            String intervvedioaddresscopyValue = entryObjects.get(index).getString("intvervedioaddresscopy"); //面试官端地址
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
            map.put("interviewervideoaddressv", intervvedioaddresscopyValue);
            map.put("candidatevdeioaddressv", candatevedioaddresscopyValue);
            formShowParameter.setCustomParams(map);
            formShowParameter.setFormId("tsirm_vedioaddressshow");
            this.getView().showForm(formShowParameter);
            return;
        }

        // Only the last character of a key that contains a digit is kept as the interviewer
        // suffix, which matches the single-digit suffixes 1 to 9 that setButtonKey makes; for
        // example "urgebutton3" gives "3" and reads "intervpk3", while "urgebutton" gives "" and
        // reads "intervpk".
        if (hasDigit(key)) {
            key = key.substring(key.length() - 1);
        } else {
            key = "";
        }
        int currentIndex = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");

        // The evaluation pk and questionnaire values for that interviewer must be set in the
        // model, because toString is called on them directly.
        String intevPk = this.getModel().getValue("intervpk" + key).toString();
        String interviewevl = this.getModel().getValue("interviewevl" + key).toString();
        //查询面试评价及面试的状态
        Pair<Boolean, Boolean> intvState = IntervEvalHelper.selectIntvStateByPk(intevPk);
        // The "_" prefix marks the cached row as coming from a click; confirmCallBack and
        // closedCallBack refresh a single card only when they find this prefix, while
        // propertyChanged caches a bare number instead.
        String index = "_" + currentIndex;
        this.getPageCache().put("myfieldcontainer", index);
        this.getPageCache().put("intvIndex", key);

        // The application file task id is a head field, so it is the same for whichever card is
        // clicked.
        Long appFileTaskId = Long.valueOf(this.getView().getModel().getValue("appfiletask").toString());
        // The full key is read again because key now holds only the suffix; contains is used so
        // that numbered copies such as "viewbtn2" also match.
        String operationKey = source.getKey();
        // View opens the evaluation read-only and returns before the state check, so it works even
        // for ended or evaluated interviews.
        if (operationKey.contains("viewbtn")) {
            QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "view", this.getClass().getName(), this.getView(), null, "tsirm_intvevl");
            return;
        }
        if (intvState.getLeft()) {
            // "uninsteadbutton" also contains "insteadbutton", so both buttons pass this test. The
            // inner test splits them: the un-instead button opens the normal evaluation form in
            // edit mode with no operation check, and the instead button needs "agent_evl" and
            // opens the agent form.
            if (operationKey.contains("insteadbutton")) {
                if (operationKey.contains("uninsteadbutton")) {
                    QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "edit", this.getClass().getName(), this.getView(), null, "tsirm_intvevl");
                } else {
                    //操作弹窗校验权限
                    if (!IntvOperateUtils.invokeOperate(this.getView(), "agent_evl")) {
                        return;
                    }
                    QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "edit", this.getClass().getName(), this.getView(), null, "tsirm_intvevl_agent");
                }
            }
            // Urges evaluation for this single task; if the evaluation record is not found,
            // intvtask stays null and is passed on as null.
            if (operationKey.contains("urgebutton")) {
                //操作弹窗校验权限
                if (!IntvOperateUtils.invokeOperate(this.getView(), "urge_evl")) {
                    return;
                }
                List<Long> appFileTaskIds = new ArrayList<>();
                appFileTaskIds.add(appFileTaskId);
                DynamicObject intvEvl = BaseHelper.selectById(Long.valueOf(intevPk), "tsirm_intvevl");
                DynamicObject intvtask = null;
                if (intvEvl != null) {
                    intvtask = intvEvl.getDynamicObject("intvtask");
                }
                IntvUrgeResultEntity urgeResult = IntvUrgeHelper.urgeIntvevl(appFileTaskIds, intvtask);

                if (urgeResult.isUrgeCheckRes()) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("催促成功", "IntervEvalBasePlugin_5", "tsc-tsirm-formplugin"));
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Failure messages are joined with no separator into one notification.
                    for (String errorMsg : urgeResult.showMessages) {
                        stringBuilder.append(errorMsg);
                    }
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("催促失败：{0}", "IntervEvalBasePlugin_4", "tsc-tsirm-formplugin", stringBuilder));
                }
                // Notifications are shown on the parent view, so the action is sent there for them
                // to appear.
                this.getView().sendFormAction(this.getView().getParentView());
            }
            // Not-arrived sets the task's sign-in status to UN_READY and then reloads this view.
            if (operationKey.contains("unarrived")) {
                //查询申请文件任务
                DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId, "tsirm_appfiletask");
                //将签到状态改为未签到
                IntvDetailUtil.updateSignInStatus(appFileTask, SignStatusEnum.UN_READY.getCode());
                getView().invokeOperation("refresh");
            }
        } else {
            // The callback id is the "_row" string rather than "cancelIntv", so confirmCallBack
            // skips its cancel branch and only runs its refresh logic for these messages.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(index, this);
            if (operationKey.contains("urgebutton")) {
                if (intvState.getRight()) {
                    this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能催促评价。", "IntervEvalBasePlugin_3", "tsc-tsirm-formplugin"),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                } else {
                    this.getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不能催促评价。", "IntervEvalBasePlugin_2", "tsc-tsirm-formplugin"),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
            } else {
                if (intvState.getRight()) {
                    this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能重复操作。", "IntervEvalBasePlugin_1", "tsc-tsirm-formplugin"),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                } else {
                    this.getView().showConfirm(ResManager.loadKDString("该面试任务已被评价,不能重复操作。", "IntervEvalBasePlugin_0", "tsc-tsirm-formplugin"),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
            }
        }
    }
    //刷新上层列表页的卡片
    private void refreshParentView() {
        // Goes up two levels, so both a parent and a grandparent view must exist; the refresh is
        // then sent to the grandparent.
        IFormView argView = this.getView().getParentView().getParentView();
        argView.invokeOperation("refresh");
        this.getView().sendFormAction(argView);
    }

    /**
     * Handles two kinds of confirmation. "cancelIntv" with Yes cancels the interview after an
     * operation check. Every confirmation then ends in a refresh: the whole view when no "pkValue"
     * is cached, otherwise the one clicked card if a "_row" index is cached and the answer was
     * Yes.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        //取消面试
        if (HRStringUtils.equals("cancelIntv", messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(result)) {
            //操作弹窗校验权限
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                return;
            }
            Long appFileTaskId = Long.valueOf(this.getView().getModel().getValue("appfiletask").toString());
            // The task is loaded before the end check, and the cancel call below uses it.
            DynamicObject appFileTaskDT = IntervEvalHelper.queryAppFileTask(appFileTaskId);
            // A failed check means the interview can no longer be cancelled; the parent is told
            // and this view reloads without calling the cancel.
            if (!IntvCheckHelper.checkAppFileIntv(appFileTaskId).getResult()) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("取消失败，面试已结束。", "IntervEvalBasePlugin_6", "tsc-tsirm-formplugin"));
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().invokeOperation("refresh");
                return;
            } else {
                // The task is passed as a one-element list; the returned flag decides which
                // notification the parent shows.
                Boolean cancelStatus = IntvDetailUtil.cancelIntv(null, Collections.singletonList(appFileTaskDT), Boolean.TRUE);
                if (cancelStatus) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("取消成功。", "IntervEvalBasePlugin_7", "tsc-tsirm-formplugin"));

                } else {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("取消失败，面试已结束。", "IntervEvalBasePlugin_8", "tsc-tsirm-formplugin"));
                }
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
        //回写信息后页面刷新
        String pkValue = this.getPageCache().get("pkValue");
        if (HRStringUtils.isEmpty(pkValue)) {
            this.getView().invokeOperation("refresh");
            return;
        }

        // Only a click-sourced index such as "_3" passes; "3" is then parsed as the card row index
        // given to refreshPage.
        String currentIndex = this.getPageCache().get("myfieldcontainer");
        if (StringUtils.isNotBlank(currentIndex) && StringUtils.startsWith(currentIndex, "_") && MessageBoxResult.Yes.equals(result)) {
            String intvIndex = this.getPageCache().get("intvIndex");
            Map<String, Object> resultMap = IntervEvalHelper.selectIntvByPk(pkValue, intvIndex);
            CardEntry cardEntry = this.getView().getControl("myfieldcontainer");
            IDataModel dataModel = this.getModel();
            currentIndex = StringUtils.substringAfter(currentIndex, "_");
            int page = Integer.parseInt(currentIndex);
            IntervEvalHelper.refreshPage(cardEntry, dataModel, page, resultMap, intvIndex);
        }
    }

    /**
     * 自定义窗口关闭后的回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Runs when any dialog opened from this plugin closes; the callback id is not checked, so
        // every dialog follows the same path.
        super.closedCallBack(closedCallBackEvent);

        //回写信息后页面刷新
        //赋值是否是进行了点击，值为索引
        String myfieldcontainerIndex = this.getPageCache().get("myfieldcontainer");
        String intvIndex = this.getPageCache().get("intvIndex");
        // When a click-sourced row is cached, the card is refreshed only if the dialog returned a
        // non-empty map whose "change" flag is true; otherwise nothing happens.
        if (StringUtils.isNotBlank(myfieldcontainerIndex) && StringUtils.startsWith(myfieldcontainerIndex, "_")) {
            String currentIndex = StringUtils.substringAfter(myfieldcontainerIndex, "_");
            Map returnData = (Map) closedCallBackEvent.getReturnData();
            if (MapUtils.isNotEmpty(returnData) && MapUtils.getBoolean(returnData, "change")) {
                //评价信息 - 面试内容、面试评价时间、评价结果
                String interviewcontent = MapUtils.getString(returnData, "interviewcontent");
                Date time = (Date) MapUtils.getObject(returnData, "interviewevaluationtime");
                String intvevlrslt = MapUtils.getString(returnData, "intvevlrslt");
                String intvstatus = MapUtils.getString(returnData, "intvsts");
                String interviewstatus = MapUtils.getString(returnData, "interviewstatus");
                // The evaluation time is formatted with the display format of tsirm_intvevl's
                // interviewevaluationtime field.
                String evalTime = HRInteDateTimeUtil.formatDate("tsirm_intvevl", "interviewevaluationtime", time);
                // The evaluator shown is the current user, not a value from the returned map.
                String formatInfo = IntervEvalHelper.geti18nStr(IntervEvalHelper.getCurrentUserName());
                Map<String, Object> resultMap = new HashMap<>(MAPCOUNT);
                // Interview status belongs to the whole card and has no suffix, while the
                // evaluation fields take the interviewer suffix; for example intvIndex "2" writes
                // "intvcontent2" and "intvevltime2".
                resultMap.put("intvsts", InterviewStatusEnum.valuesOf(intvstatus));
                resultMap.put("intvcontent" + intvIndex, interviewcontent);
                resultMap.put("invtevlsts" + intvIndex, EvalStatusEnum.valuesOf(interviewstatus));
                resultMap.put("intvevltime" + intvIndex, evalTime);
                resultMap.put("intvevlrslt" + intvIndex, EvalResultEnum.valuesOf(intvevlrslt));
                resultMap.put("generpeople" + intvIndex, formatInfo);
                CardEntry cardEntry = this.getView().getControl("myfieldcontainer");
                IDataModel dataModel = this.getModel();
                int page = Integer.parseInt(currentIndex);
                // After the single card is patched, the view still reloads and the parent is sent
                // a success message.
                IntervEvalHelper.refreshPage(cardEntry, dataModel, page, resultMap, intvIndex);
                this.getView().invokeOperation("refresh");
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功。", "IntervEvalBasePlugin_9", "tsc-tsirm-formplugin"));
                this.getView().sendFormAction(this.getView().getParentView());
            }
        } else {
            // Dialogs opened from propertyChanged leave a bare row number with no "_", so they end
            // up here and just reload.
            this.getView().invokeOperation("refresh");
        }
    }
    /**
     * @see FormShowParameter#getCustomParam(String  key)
     **/
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The application id custom parameter must be a String or null; null or empty gives an
        // empty result from dbResult.
        String param =  (String) formShowParameter.getCustomParam("applicationid");
        //面试评价卡片的打开入口
        if (this.getView().getParentView() != null) {
            String pageEntrance = this.getView().getParentView().getEntityId();
            if (HRStringUtils.isNotEmpty(pageEntrance) && PAGE_ENTRANCE.contains(pageEntrance)) {
                this.getPageCache().put("tssrm_assessment", pageEntrance);
            }
        }

        List<Map<String, Object>> mapList = this.dbResult(param);
        // With no rows, the empty-data label is set and the code below creates no card rows,
        // because the grouping map stays empty.
        if (mapList.size() == 0) {
            Label label = this.getView().getControl("labelap2");
            label.setText(ResManager.loadKDString("暂无面试数据", "IntervEvalBasePlugin_10", "tsc-tsirm-formplugin"));
        }
        CardEntry cardEntry = this.getView().getControl("myfieldcontainer");
        List<Control> controls = cardEntry.getControls();

        //key:appfiletask，value:该申请文件任务对应的所有面试信息
        Map<String, List<Map<String, Object>>> taskIntvMap = Maps.newHashMapWithExpectedSize(mapList.size());
        for (Map<String, Object> intvMap : mapList) {
            List<Map<String, Object>> maps = taskIntvMap.get(String.valueOf(intvMap.get("appfiletask")));
            if (maps == null) {
                maps = new ArrayList<>();
            }
            maps.add(intvMap);
            taskIntvMap.put(String.valueOf(intvMap.get("appfiletask")), maps);
        }
        
        // The size filter stops empty results from creating card rows.
        Optional.of(taskIntvMap)
                .filter(maps -> maps.size() > 0)
                //每个申请文件任务创建一个卡片显示
                .ifPresent(map -> {
                    IDataModel dataModel = getModel();
                    // All card rows are created before filling, so setDataModel can write to any
                    // row index.
                    dataModel.batchCreateNewEntryRow("myfieldcontainer", taskIntvMap.size());
                    int index = 0;
                    //按面试时间倒序排序
                    List<Map<String, Object>> orderMapList = Lists.newArrayListWithCapacity(taskIntvMap.size());
                    // Each wrapper map holds one entry, the task key mapped to its first interview
                    // row, whose "intvtime" is the sort key.
                    for (Map.Entry<String, List<Map<String, Object>>> entry : taskIntvMap.entrySet()) {
                        Map<String, Object> orderMap = new HashMap<>(MAPCOUNT);
                        orderMap.put(entry.getKey(), entry.getValue().get(0));
                        orderMapList.add(orderMap);
                    }
                    // Sorts newest first because the comparison is date2 against date1. A time
                    // that fails to parse makes the pair compare as equal, so it keeps no defined
                    // place.
                    orderMapList.sort((o1, o2) -> {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String intvtime1 = "";
                            // The wrapper has one entry, so this loop reads that entry's interview
                            // time.
                            for (Map.Entry<String, Object> entry : o1.entrySet()) {
                                intvtime1 = ((Map<String, Object>) o1.get(entry.getKey())).get("intvtime").toString();
                            }
                            String intvtime2 = "";
                            for (Map.Entry<String, Object> entry : o2.entrySet()) {
                                intvtime2 = ((Map<String, Object>) o2.get(entry.getKey())).get("intvtime").toString();
                            }
                            Date date1 = simpleDateFormat.parse(intvtime1);
                            Date date2 = simpleDateFormat.parse(intvtime2);
                            return date2.compareTo(date1);
                        } catch (Exception exception) {
                            return 0;
                        }
                    });
                    for (Map<String, Object> orMap : orderMapList) {
                        for (Map.Entry<String, Object> entry : orMap.entrySet()) {
                            String orderKey = entry.getKey();
                            List<Map<String, Object>> orderValue = taskIntvMap.get(orderKey);
                            // Stores how many interviewers the task has, keyed by the task id plus
                            // "interCount", for later reads through the page cache.
                            this.getPageCache().put(orderKey + "interCount", String.valueOf(orderValue.size()));
                            // The row index is copied for the lambda; it goes up once for each
                            // card, so the card rows follow the sorted order.
                            int finalI = index;
                            controls.forEach(control -> setDataModel(control, orderValue, dataModel, finalI));
                            index++;
                        }
                    }
                });
    }

    /**
     * 判断是否包含数字
     */
    public boolean hasDigit(String content) {
        boolean flag = false;
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Writes one card's interview rows into the model, but only for TextEdit controls. Row 0 fills
     * the unnumbered key. Row i of 1 or more fills key plus i when the key is in INTEVALKEYS;
     * other keys are overwritten by each later row's value. A control whose key has a digit
     * returns at once, because it is filled through the loop of its unnumbered control.
     */
    private void setDataModel(Control control, List<Map<String, Object>> rmap, IDataModel dataModel, int finalI) {
        for (int i = 0; i < rmap.size(); i++) {
            String fieldKey = control.getKey();
            if (control instanceof TextEdit) {
                if (hasDigit(fieldKey)) {
                    return;
                }
                // The row value is cast to String, so every field read here must hold a String or
                // null.
                String value = (String) rmap.get(i).get(fieldKey);
                if (HRStringUtils.equals(fieldKey, "generpeople")) {
                    value = IntervEvalHelper.geti18nStr(value);
                } else if (HRStringUtils.equals(fieldKey, "intvcontent") && HRStringUtils.isEmpty(value)) {
                    value = "";
                }
                if (i != 0) {
                    if (INTEVALKEYS.contains(fieldKey)) {
                        fieldKey = control.getKey() + i;
                    }
                }
                // The key "intver12" is never written.
                if ("intver12".equals(fieldKey)) {
                } else {
                    dataModel.setValue(fieldKey, value, finalI);
                }
            }
        }
    }

    private void setButtonKey() {
        // Adds the numbered copies 1 to 9 of each default card button, for example "urgebutton1"
        // to "urgebutton9". BUTTON_KEY is a concurrent static set shared by all instances, so
        // repeated calls add nothing new.
        for (int i = 1; i < 10; i++) {
            for (String toAddButtonKey : TOADDBUTTONKEY) {
                BUTTON_KEY.add(toAddButtonKey + i);
            }
        }
    }

    /**
     * After binding, subclasses set button state from the bound card rows; setButtonKey runs again
     * but adds nothing new to the shared set.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        CardEntry cardEntry = this.getView().getControl("myfieldcontainer");
        EntryData entryData = cardEntry.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        this.buttonShow(cardEntry, dataEntitys, this.getPageCache());
        this.setButtonKey();
    }

    /**
     * Subclasses set the buttons of each bound card row; they receive the page cache, which holds
     * the per-task interCount values.
     */
    public abstract void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache pageCache);

    /**
     * Builds one map per row of the joined data set: evaluation fields through the overridable
     * getIntvevlMap, then the other fields through the helper. The runtime class name is passed to
     * the join, so the rows returned can depend on the subclass.
     */
    @SuppressFBWarnings("VA_FORMAT_STRING_EXPECTED_MESSAGE_FORMAT_SUPPLIED")
    private List<Map<String, Object>> dbResult(String applicationId) {
        String className = this.getClass().getName();
        Map<String, Object> resultMap = null;
        List<Map<String, Object>> listMaps = Lists.newArrayList();
        // An empty application id returns an empty list without a query. An exception is logged and
        // thrown on, so no partial rows are shown as complete; the data set is still closed in finally.
        if (HRStringUtils.isNotEmpty(applicationId)) {
            DataSet orderDataSet = null;
            try {
                orderDataSet = IntervEvalHelper.joinDataSet(className, applicationId);

                // Each row gets a new map, so no values carry over from one row to the next.
                for (Row next : orderDataSet) {
                    resultMap = new HashMap<>(MAPCOUNT);
                    //评价信息
                    this.getIntvevlMap(next, resultMap);
                    IntervEvalHelper.getOtherFields(next, resultMap, applicationId);
                    listMaps.add(resultMap);
                }
            } catch (Exception e) {
                logger.error("IntervEvalBasePlugin.dbResult.error", e);
                throw e;
            } finally {
                try {
                    Optional.ofNullable(orderDataSet).ifPresent(DataSet::close);
                } catch (Exception e1) {
                    logger.error("IntervEvalBasePlugin.dbResult.error release resources", e1);
                }
            }
        }
        return listMaps;
    }

    /**
     * Override point for how the evaluation fields of a row are read into the map; by default the
     * helper does it.
     */
    protected void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        IntervEvalHelper.getIntvevlMap(next, resultMap);
    }

    /**
     * 修改签到状态、答复状态、总结果或取消面试
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // The task id is read before the property check, so the appfiletask field must hold a
        // value for any property change.
        Long appFileTaskId = Long.valueOf(this.getView().getModel().getValue("appfiletask").toString());
        int currentIndex = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");
        // The bare row number, with no "_" prefix, makes the later callbacks reload the whole view
        // instead of patching one card.
        this.getPageCache().put("myfieldcontainer", String.valueOf(currentIndex));
        if (HRStringUtils.equals("combofield", propertyName)) {
            //权限校验成功标识，若有这个值，直接返回
            String checkPermResult = this.getPageCache().get("property_changed_perm_checked_result");
            if (HRStringUtils.isNotEmpty(checkPermResult)) {
                return;
            }
            // Only the first change in the set is read. The new value picks the action: "A", "B",
            // BUTTON_CANCEL or "D".
            String operationValue = propertyChangedArgs.getChangeSet()[0].getNewValue().toString();
            // The pageId custom parameter is passed on to the reply and total result dialogs, but
            // not to the sign-status dialog.
            String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");

            // Sign-status change opens its dialog with no permission check here, passing only the
            // task id.
            if (HRStringUtils.equals(operationValue, "A")) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifysignstatus");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_modifysignstatus"));
                this.getView().showForm(showParameter);
            }
            if (HRStringUtils.equals(operationValue, "B")) { //修改答复状态
                // Permission is checked for the current user on the tsirm_appfiletask entity of
                // the tsirm app.
                long currUserId = RequestContext.get().getCurrUserId();
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_REPLY);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"修改答复状态\"权限，请联系管理员。", "IntervEvalBasePlugin_11", "tsc-tsirm-formplugin"));
                    return;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifyreply");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                showParameter.setCustomParam("pageId", pageId);
                showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_modifyreply"));
                this.getView().showForm(showParameter);

            }
            //取消面试
            if (HRStringUtils.equals(operationValue, BUTTON_CANCEL)) {
                long currUserId = RequestContext.get().getCurrUserId();
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", CARD_CANCEL);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"取消面试\"权限，请联系管理员。", "IntervEvalBasePlugin_12", "tsc-tsirm-formplugin"));
                    return;
                }
                // The callback id equals the "cancelIntv" literal that confirmCallBack tests
                // before it cancels.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BUTTON_CANCEL, this);
                this.getView().showConfirm(ResManager.loadKDString("是否确认取消面试", "CancelAppFileIntvPlugin_1", "tsc-tsirm-formplugin"),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
            if (HRStringUtils.equals(operationValue, "D")) { //修改总结果
                long currUserId = RequestContext.get().getCurrUserId();
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_TOTAL_RESULT);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"修改总结果\"权限，请联系管理员。", "IntervEvalBasePlugin_13", "tsc-tsirm-formplugin"));
                    return;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifytotalresult");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                showParameter.setCustomParam("pageId", pageId);
                showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_modifytotalresult"));
                this.getView().showForm(showParameter);
            }
        }
    }
}
