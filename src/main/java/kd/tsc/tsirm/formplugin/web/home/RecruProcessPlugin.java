/*
 * Drives a recruitment-process home panel: it fills an organization combo and a
 * recruitment-process combo, then shows candidate counts per hiring stage in nine clickable
 * labels. Creating the form data or changing the owner choice runs the full chain of org combo,
 * process combo, then counts; changing the org reruns the process combo and counts; changing the
 * process reruns only the counts. Both the counts and the list navigation get organization ids
 * from getSelectedOrgIds, which expands the "allorg" choice into the ids held in the org combo and
 * hands the list to a HomeViewService extension. Clicking a stage label opens an application-file
 * list in a new tab, passing the current owner, process, query type and org ids as parameters.
 */
package kd.tsc.tsirm.formplugin.web.home;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.home.HomeViewService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppProHomePageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.common.util.FormShowUtils;

/**
 * @description 我的招聘流程
 */
public class RecruProcessPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(RecruProcessPlugin.class);

    /**
     * Combo value meaning every organization; it is the first item and the default of the org
     * combo, and is skipped when the combo values are parsed into org ids.
     */
    private static final String KEY_ALLORG = "allorg";
    /**
     * Maps each stage label key to the query type code sent to the list as "queryType"; every
     * label bound in registerListener has an entry, and codes 108 and 109 also add a change-status
     * filter.
     */
    private static final Map<String, Integer> QUERY_TYPE_MAP = Maps.newHashMapWithExpectedSize(12);


    static {
        QUERY_TYPE_MAP.put("tobescreened", 101);
        QUERY_TYPE_MAP.put("screened", 102);
        QUERY_TYPE_MAP.put("tobearranged", 103);
        QUERY_TYPE_MAP.put("tobeinterviewed", 104);
        QUERY_TYPE_MAP.put("tobeadvanced", 105);

        QUERY_TYPE_MAP.put("tobe_employment", 106);
        QUERY_TYPE_MAP.put("employmenting", 107);

        QUERY_TYPE_MAP.put("waitchange", 108);
        QUERY_TYPE_MAP.put("changing", 109);
    }

    /**
     * The order matters: the process combo reads the org choice that setOrgSelectValue sets, and
     * the counts read the process choice that setProcSelectValue sets.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setOrgSelectValue();
        setProcSelectValue();
        setPageDateValue();
    }

    /**
     * 属性改变监听
     *
     * @param evt 属性改变事件参数类
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();
        // An owner change runs the whole chain, which also resets the org choice to "allorg" and
        // the process choice to "0".
        if (HRStringUtils.equals("ownerselect", fieldName)) {
            setOrgSelectValue();
            setProcSelectValue();
            setPageDateValue();
        }
        if (HRStringUtils.equals("orgselect", fieldName)) {
            logger.info("start setProcSelectValue");
            setProcSelectValue();
            setPageDateValue();
        }
        if (HRStringUtils.equals("procselect", fieldName)) {
            Map<String, String> comboValueMap = FormShowUtils.getComboValueMap(getView(), "procselect");
            String procSelect = (String) this.getModel().getValue("procselect");
            Optional<String> firstKey = comboValueMap.keySet().stream().findFirst();
            // If the current process value is not one of the combo's values, it falls back to the
            // first key the map yields; an empty combo leaves the value as it is.
            if (firstKey.isPresent() && comboValueMap.get(procSelect) == null) {
                String resetValue = firstKey.get();
                this.getModel().setValue("procselect", resetValue);
            }
            setPageDateValue();
        }
    }

    /**
     * Binds the nine stage labels to this plugin so that click receives them; each key here must
     * also be a key of QUERY_TYPE_MAP.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label tobescreenedLabel = this.getView().getControl("tobescreened");
        Label screenedLabel = this.getView().getControl("screened");
        Label tobearrangedLabel = this.getView().getControl("tobearranged");
        Label tobeinterviewedLabel = this.getView().getControl("tobeinterviewed");
        Label tobeadvancedLabel = this.getView().getControl("tobeadvanced");

        Label tobeEmploymentLabel = this.getView().getControl("tobe_employment");
        Label employmentingLabel = this.getView().getControl("employmenting");

        Label waitchangeLabel = this.getView().getControl("waitchange");
        Label changingLabel = this.getView().getControl("changing");

        tobescreenedLabel.addClickListener(this);
        screenedLabel.addClickListener(this);
        tobearrangedLabel.addClickListener(this);
        tobeinterviewedLabel.addClickListener(this);
        tobeadvancedLabel.addClickListener(this);

        tobeEmploymentLabel.addClickListener(this);
        employmentingLabel.addClickListener(this);

        waitchangeLabel.addClickListener(this);
        changingLabel.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        Integer queryType = null;
        String pageKey;
        // Base list key; showFormDataList replaces it with the "c" or "m" variant depending on the
        // owner choice.
        pageKey = "tsirm_appfile_view";
        // The clicked control's key picks the code, e.g. clicking "waitchange" gives 108, which
        // later adds changeStatus "C".
        queryType = QUERY_TYPE_MAP.get(source.getKey());
        this.showFormDataList(pageKey, queryType);
    }

    public void customEvent(CustomEventArgs evt) {
        // Only the "refreshFromGridContainer" event is handled, and it reloads the counts without
        // rebuilding either combo.
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            setPageDateValue();
        }
    }

    public void setOrgSelectValue() {
        // 来源组织,为当前用户的组织
        long userOrgId = RequestContext.get().getOrgId();
        // 我的招聘来源, 默认当前用户所有权限组织
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The org list comes from the organizations the user may view; if that query returns
        // nothing, the combo falls back to the current user's own organization.
        List<Long> hasPermViewOrgs = PositionHomeDataHelper.getHasPermViewOrgs(formShowParameter);
        List<Map<String, String>> orgList = PositionHomeDataHelper.queryPositionAllUseOrg(hasPermViewOrgs);
        if (orgList.size() == 0) {
            orgList = PositionHomeDataHelper.getUserOrg(userOrgId);
        }
        this.setComboEdit(orgList);
        // 默认选项为"全部"
        this.getModel().setValue("orgselect", KEY_ALLORG);
    }

    /**
     * Turns the org choice into ids: with "allorg" it parses every other combo value, e.g. items
     * allorg, "100", "200" give [100, 200], and with no such items it gives the current request
     * org id; a specific value of "0" is also replaced by that org id. Combo values other than
     * "allorg" must be numeric strings for parseLong.
     */
    private List<Long> getSelectedOrgIds() {
        String orgSelect = (String) this.getModel().getValue("orgselect");
        List<Long> orgs = new ArrayList<>();
        if (HRStringUtils.equals(KEY_ALLORG, orgSelect)) {
            Map<String, String> comboPropValueMap = FormShowUtils.getComboValueMap(this.getView(), "orgselect");
            List<Long> orgIds = null;
            if (!CollectionUtils.isEmpty(comboPropValueMap)) {
                orgIds = comboPropValueMap.keySet().stream().filter((value) -> !HRStringUtils.equals(value, KEY_ALLORG))
                        .map(Long::parseLong).collect(Collectors.toList());
            }

            if (CollectionUtils.isEmpty(orgIds)) {
                orgs.add(RequestContext.get().getOrgId());
            } else {
                orgs.addAll(orgIds);
            }
        } else {
            long orgSelectValue = Long.parseLong(orgSelect);
            orgSelectValue = orgSelectValue != 0L ? orgSelectValue : RequestContext.get().getOrgId();
            orgs.add(orgSelectValue);
        }
        // Each call runs the extension hook; when an extension is present, its setCustomOrgIds
        // gets the same list instance that is returned.
        HRPluginProxy<HomeViewService> proxy = HRPlugInProxyFactory.create(null, HomeViewService.class, "kd.sdk.tsc.tsirm.extpoint.home.HomeViewService", null);
        proxy.callAfter(service -> {
            if (service != null) {
                service.setCustomOrgIds(orgs);
            }
            return null;
        });
        return orgs;
    }

    /**
     * 设置组织下拉
     *
     * @param orgList 组织列表
     */
    private void setComboEdit(List<Map<String, String>> orgList) {
        // Rebuilds the org combo with a "全部" item holding KEY_ALLORG first, then one item per map,
        // taken from its "name" and "id" entries.
        ComboEdit comboEdit = (ComboEdit) this.getControl("orgselect");
        List<ComboItem> comboItems = new ArrayList<>(orgList.size());
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("全部", "RecruProcessPlugin_0", "tsc-tsirm-formplugin")));
        comboItem.setValue(KEY_ALLORG);
        comboItems.add(comboItem);
        for (Map<String, String> org : orgList) {
            comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(org.get("name")));
            comboItem.setValue(org.get("id"));
            comboItems.add(comboItem);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * 设置招聘流程下拉值
     */
    public void setProcSelectValue() {
        // 获取我拥有的招聘流程 or 我参与的
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        // Only the value "owner" means owner mode; any other value, null included, selects the
        // non-owner processes.
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);

        String orgSelect = (String) this.getModel().getValue("orgselect");
        // 组织选择值为"0"时，不设置招聘流程
        if ("0".equals(orgSelect)) {
            return;
        }

        // Process ids come from positions matching the owner mode and the selected organizations,
        // and the query below keeps only those ids.
        List<Long> positionRecruitId = PositionHomeDataHelper.queryPositionRecruitProc(isOwner, getSelectedOrgIds());

        QFilter filter = new QFilter("id", "in", positionRecruitId);
        QFilter[] filters = {filter};
        String selectFields = "id,number,name";

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Rows come newest first by create time, and try-with-resources closes the DataSet after
        // the combo is filled.
        try (DataSet result = hrBaseServiceHelper.queryDataSet("tsrbd_rqmtproc", selectFields, filters, "createtime desc")) {
            ComboEdit comboEdit = (ComboEdit) this.getControl("procselect");
            List<ComboItem> comboItems = Lists.newArrayListWithCapacity(10);
            ComboItem comboItem = new ComboItem();
            String caption = ResManager.loadKDString("全部", "RecruProcessPlugin_0", "tsc-tsirm-formplugin");
            comboItem.setCaption(new LocaleString(caption));
            // "0" stands for all processes; setPageDateValue parses it to 0L, and showFormDataList
            // passes it on unchanged.
            comboItem.setValue("0");
            comboItems.add(comboItem);
            for (Row row : result) {
                comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(row.getString("name")));
                comboItem.setValue(row.getString("id"));
                comboItems.add(comboItem);
            }
            comboEdit.setComboItems(comboItems);
            // 默认选项为"全部"
            this.getModel().setValue("procselect", "0");
        }
    }

    /**
     * Reads the owner and process choices, derives org ids and the positions being recruited for,
     * then asks four helpers for stage maps keyed "begin", "in" and "end"; an empty map leaves
     * that group's labels unchanged.
     */
    public void setPageDateValue() {
        long now = System.currentTimeMillis();
        logger.info("start setProcSelectValue");
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        // 获取招聘流程
        String procSelect = (String) this.getModel().getValue("procselect");
        // procselect must hold a numeric string such as "0" or a process id, which
        // setProcSelectValue provides.
        Long procSelectValue = Long.valueOf(procSelect);

        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);

        List<Long> orgs = getSelectedOrgIds();

        List<Long> positionIds = AppFilePositionHelper.getPositionIdsRightRecruing("position", isOwner, orgs);

        // 待筛选人数 、已筛选人数 eg:{"begin":0,"in":0,"end":0}
        Map<String, Integer> screenMap = AppProHomePageHelper.getFilterCandidateData(isOwner, procSelectValue, null, positionIds);
        if (!screenMap.isEmpty()) {
            // A non-empty map must hold both "begin" and "end", since the Integer values are
            // unboxed into ints.
            int toBeScreenedCount;
            int screenedCount;
            //待筛选人数
            toBeScreenedCount = screenMap.get("begin");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobescreened", toBeScreenedCount);
            //已筛选人数
            screenedCount = screenMap.get("end");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "screened", screenedCount);
        }

        // 待安排面试人数/待面试人数/面试完成人数
        Map<String, Integer> interviewMap = AppProHomePageHelper.getInterviewCandidateData(isOwner, procSelectValue, null, positionIds);
        // Interview counts use all three keys: begin to tobearranged, in to tobeinterviewed, end
        // to tobeadvanced.
        if (!interviewMap.isEmpty()) {
            //待安排面试
            int toBeArrangedCount;
            toBeArrangedCount = interviewMap.get("begin");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobearranged", toBeArrangedCount);
            //待面试
            int toBeInterview;
            toBeInterview = interviewMap.get("in");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobeinterviewed", toBeInterview);
            //面试完成
            int toNextInterviewCount;
            toNextInterviewCount = interviewMap.get("end");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobeadvanced", toNextInterviewCount);
        }
        // 待入职/已入职
        Map<String, Integer> employmentMap = AppProHomePageHelper.getHireCandidateData(isOwner, procSelectValue, null, positionIds);
        // Only "begin" and "in" are read for hiring; any "end" value is ignored.
        if (!employmentMap.isEmpty()) {
            int toBeWorkCount;
            toBeWorkCount = employmentMap.get("begin");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobe_employment", toBeWorkCount);
            int workedCount;
            workedCount = employmentMap.get("in");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "employmenting", workedCount);
        }
        // 待异动/已异动
        Map<String, Integer> changeCandidateData = AppProHomePageHelper.getChangeCandidateData(isOwner, procSelectValue, null, positionIds);
        // Change counts also read only "begin" and "in", for the waitchange and changing labels.
        if (!changeCandidateData.isEmpty()) {
            int beforeChangeCount;
            beforeChangeCount = changeCandidateData.get("begin");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "waitchange", beforeChangeCount);
            int afterChangeCount;
            afterChangeCount = changeCandidateData.get("in");
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "changing", afterChangeCount);
        }
        // Logs the time spent in milliseconds since the start of the refresh.
        logger.info("end setProcSelectValue, cost:{}", (System.currentTimeMillis() - now));
    }

    /**
     * 跳转查询列表，并带参数和过滤条件
     *
     * @param pageKey   表单标识
     * @param queryType 查询条件
     */
    private void showFormDataList(String pageKey, Integer queryType) {
        // The list opens in a new main tab and gets its filter inputs through custom parameters
        // rather than a list filter.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> params = new HashMap<>(16);
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        String procSelectValue = (String) this.getModel().getValue("procselect");
        Boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        // Only the "tsirm_appfile_view" key is swapped, to "tsirm_appfile_viewc" in owner mode or
        // "tsirm_appfile_viewm" otherwise; other keys open as given.
        if ("tsirm_appfile_view".equals(pageKey)) {
            if (isOwner) {
                listShowParameter.setBillFormId("tsirm_appfile_viewc");
            } else {
                listShowParameter.setBillFormId("tsirm_appfile_viewm");
            }
        }
        params.put("isOwner", isOwner);
        params.put("recruitProcId", procSelectValue);
        params.put("queryType", queryType);
        // Org ids are worked out again here, so the extension hook runs on each click as well.
        params.put("orgIds", getSelectedOrgIds());
        //根据异动列表头点异动数时，设置筛选条件：异动状态为待异动、已异动
        if (queryType.equals(108)) {
            params.put("changeStatus", "C");
        } else if (queryType.equals(109)) {
            params.put("changeStatus", "D");
        }
        listShowParameter.setCustomParams(params);
        // If opening the form throws, the error message is logged and the user gets a tip to check
        // the page key, so the click fails without breaking the panel.
        try {
            getView().showForm(listShowParameter);
        } catch (Exception e) {
            logger.error(e.getMessage());
            //提示：请检查页面标识是否正确
            getView().showTipNotification((ResManager.loadKDString("请检查页面标识是否正确", "RecruProcessPlugin_1", "tsc-tsirm-formplugin")));
        }
    }
}
