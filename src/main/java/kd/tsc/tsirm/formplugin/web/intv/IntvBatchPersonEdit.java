/*
 * Runs the candidate sub-page of a batch interview arrangement form. The data sits in the single
 * row of "entryentity": unified interviewer, time and address fields, plus one card row per
 * candidate in "subentryentity". Before binding, the card rows are rebuilt or merged from the
 * candidate list that IntvCommonFun keeps on the parent view. Field changes check interviewer
 * counts, map HR persons to users, push available times to the "intv_insert_customap" control, run
 * interview checks and mark the parent as changed. Clicks assign groups, delete a candidate or
 * open a candidate list whose selection closedCallBack merges back into the parent's list. The
 * page-cache keys "clickButtonAssignDataFlag" and "is_assign" link assignAction to propertyChanged
 * and beforeBindData.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.entity.IntvGroupParam;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvBatchUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.PageCacheUtil;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Also serves as the before-F7 listener for the two address fields, so beforeF7Select can change
 * their selector.
 */
public class IntvBatchPersonEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Used only in click, to record a failed read of the parent's cached "appFileParam".
     */
    public static final Log log = LogFactory.getLog(IntvBatchPersonEdit.class);


    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // Only some of these keys have a case in click. The others, such as addappresap,
        // unifyintvtime and intver, reach its default branch and do nothing there.
        addClickListeners("buttonap", "addappresbar", "addappresap", "delimage", "unifyintvtime",
                "intver", "close_cale", "vep_upcale", "open_cale");

        // 给两个地点文本框添加控制
        BasedataEdit unifyAddress = this.getControl("unifyaddressdetail");
        BasedataEdit address = this.getControl("addressdetail");
        // The listener is attached only when the control exists on this layout, so a form without
        // one of the address fields does not fail here.
        if (!Objects.isNull(unifyAddress)) {
            unifyAddress.addBeforeF7SelectListener(this);
        }
        if (!Objects.isNull(address)) {
            address.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Registered only on the two address fields, and it checks no key, so both of those selectors
     * open single-select.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 设置当前控制值选择器为单选
        ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
    }


    /**
     * The front-end custom control asks for the interviewers' common free time with a JSON
     * argument. The helper's answer goes back to the same control through its
     * "setIntverIntersectData" method. Every other event name is ignored.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        if ("getIntverIntersectData".equals(eventName)) {
            String intverIntersectData = GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", intverIntersectData);
        }
    }



    /**
     * Runs several blocks in turn for one field change. Each one reads row 0 of "entryentity", so
     * the method assumes that entry has at least one row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();

        // 统一收集验证数据。
        if (name.equals("unifyintvtime")) {
            DynamicObject entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
            Date unifyIntvTime = entryEntity.getDate("unifyintvtime");
            // Clearing the unified time returns from the whole method, so the later blocks,
            // including the parent change mark, are skipped for that change.
            if (Objects.isNull(unifyIntvTime)) {
                return;
            }
            // Formats the time with the display format of the tsirm_appfiletask "intvtime" field
            // and leaves it in the parent's page cache for the parent to read.
            String formatUnifyIntvTime = HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime", unifyIntvTime);
            this.getView().getParentView().getPageCache().put("unifyintvtime", formatUnifyIntvTime);
        }


        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = entryEntity.get(0);
        if ("unifyintverhr".equals(name)) {
            // 统一面试官人力资源收集数据时总数也需要小于10
            DynamicObjectCollection intverHrs = dynamicObject.getDynamicObjectCollection("unifyintverhr");
            // More than 10 only raises a warning on the parent view; the selection itself is kept.
            if (intverHrs.size() > 10) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。",
                        "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin", 10));
            }
            // Sends the actions queued on the parent view, such as the notification above, from
            // this request.
            this.getView().sendFormAction(this.getView().getParentView());
        }
        if ("unifyintver".equals(name)) {
            //同步面试官时收集数据
            DynamicObjectCollection intvers = dynamicObject.getDynamicObjectCollection("unifyintver");
            if (intvers.size() > 10) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。",
                        "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin", 10));
            }
            this.getView().sendFormAction(this.getView().getParentView());

            // Free time is computed from the current moment for the unified interviewers. It goes
            // to the same control method that customEvent feeds.
            AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
        }
        // assignAction sets this flag before writing rows and removes it afterwards, so the check
        // below can tell field changes made during assignment apart from manual edits.
        String clickButtonAssignDataFlag = this.getView().getPageCache().get("clickButtonAssignDataFlag");
            //不是点击分配按钮时进行以下操作
        if (IntvBatchUtil.isNameAndClick(name, clickButtonAssignDataFlag)) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("subentryentity");
            // Converts each row's HR interviewers into user records for that row's "intver". idx
            // follows the row position because setValue addresses card rows by index.
            if (HRStringUtils.equals(name, "intverhr")) {
                int idx = 0;
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intverHrs = object.getDynamicObjectCollection("intverhr");
                    // The first row with more than 10 entries stops the loop, so rows after it are
                    // not converted in this pass.
                    if (intverHrs.size() > 10) {
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。",
                                "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin", 10));
                        break;
                    } else if (!intverHrs.isEmpty()) {
                        // Example: a row with two HR persons sends both ids under the "employee"
                        // key. The service returns a "data" map with one entry per person. The
                        // "user" value of each entry becomes that row's "intver", in the map's
                        // iteration order.
                        List<Long> ids = intverHrs.stream().map(
                                intverHr -> intverHr.getLong("fbasedataid_id")).collect(Collectors.toList());
                        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
                        idMaps.put("employee", ids);
                        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                                "IHRPIPersonService","getUserIdByPersonInfo",new Object[]{idMaps});
                        // 如果有需要进行转化
                        if ((Boolean) result.get("success")){
                            Map<Long, Map<String, Long>> data =(Map<Long, Map<String, Long>>) result.get("data");
                            List<Long> intverIds = data.values().stream().map(stringLongMap -> stringLongMap.get("user")).collect(
                                    Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
                            model.setValue("intver",intverIds.toArray(),idx);
                        }
                    } else {
                        // A row with no HR interviewers gets its "intver" cleared, keeping the two
                        // fields in step.
                        model.setValue("intver", null, idx);
                    }
                    idx++;
                }
            }
            // The count check covers all rows. Free time, however, is refreshed only for the first
            // selected card row, and only when a row is selected.
            if (name.equals("intver")) {
                //判断子分录面试官是否大于10个
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intvers = object.getDynamicObjectCollection("intver");
                    if (intvers.size() > 10) {
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。",
                                "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin", 10));
                        break;
                    }
                }
                //查看子分录是否有选中的数据，如果有就对选中的数据进行面试官信息收集
                CardEntry cardEntry = this.getControl("subentryentity");
                int[] selectRows = cardEntry.getSelectRows();
                if (selectRows.length > 0) {
                    int rowIndex = cardEntry.getSelectRows()[0];
                    DynamicObjectCollection changeIntvers = dynamicObjectCollection.get(rowIndex)
                            .getDynamicObjectCollection("intver");
                    AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(changeIntvers, new Date());
                    IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(),
                            "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
                }
            }
            //添加校验
            List<IntvCheckEntity> checkObjects = this.getCheckObjects(dynamicObjectCollection);
            List<IntvCheckResultEntity> checkRes = IntvCheckHelper.checkIntvObject(checkObjects);
            for (IntvCheckResultEntity checkResult : checkRes) {
                if (!checkResult.isCheckResult()) {
                    this.getView().getParentView().showTipNotification(checkResult.getCheckMessage());
                }
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }

        // Changes to these fields mark the parent as changed, whether they are unified fields or
        // per-row fields.
        List<String> mainFields = Lists.newArrayList("unifyintver", "unifyaddressdetail", "unifyinterviewroom", "unifyintvtime",
                "unifyduration","halfbegintime", "halfendtime","intver", "intvdatetime", "groupduration", "addressdetail", "interviewroom");
        if (mainFields.contains(name)) {
            // 统一收集值就不去同步了，但是还是需要进行主表自己收集
            IFormView parentView = this.getView().getParentView();
            if (null == parentView) {
                return;
            }
            String entityId = parentView.getEntityId();
            // Only a parent of entity tsirm_argintv is marked. The key carries the parent's page
            // id, so each parent page keeps its own flag. updateCache then stores the parent model
            // before the actions are sent.
            if (HRStringUtils.equals("tsirm_argintv", entityId)) {
                parentView.getPageCache().put("tsirm_argintvCHANGE" + parentView.getPageId(), "1");
                parentView.getModel().updateCache();
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 将候选人转化为检验模型
     * @param candateInfos 单据数据
     * @return 数据
     */
    public List<IntvCheckEntity> getCheckObjects(DynamicObjectCollection candateInfos){
        List<IntvCheckEntity> checkObjs = new ArrayList<>(candateInfos.size());
        for (DynamicObject candateObj : candateInfos) {
            checkObjs.add(this.convertCandateToCheckObj(candateObj));
        }
        return checkObjs;
    }

    /**
     * A null row yields an empty check entity rather than an exception.
     */
    private IntvCheckEntity convertCandateToCheckObj(DynamicObject candateDy){
        IntvCheckEntity checkObj = new IntvCheckEntity();
        if (candateDy != null){
            checkObj.setObjName(candateDy.getString("username"));

            // checkObj的面试官
            // 先从预约面试官里面获取
            checkObj.setIntvers(IntvCheckHelper.getIntvers(candateDy.getDynamicObjectCollection("intver")));


            if (checkObj.getIntvers().isEmpty()){
                DynamicObjectCollection objects = candateDy.getDynamicObjectCollection("intverhr");
                List<String> intvers = Lists.newArrayListWithCapacity(objects.size());
                for (DynamicObject object : objects) {
                    intvers.add(object.getDynamicObject("fbasedataid").getString("person.name"));
                }
                checkObj.setIntvers(intvers);
            }


            String admindivision = "";
            String interviewlocation = "";
            String interviewroom = "";
            Date intvStartTime = null;
            Date intvEndTime = null;

            // Without a selected address the check entity gets no address at all.
            DynamicObject addressDetail = candateDy.getDynamicObject("addressdetail");
            if (!Objects.isNull(addressDetail)) {
                String country = addressDetail.getString("country.name");
                String city = addressDetail.getString("city.name");
                String detailaddr = addressDetail.getString("detailaddr.name");
                String room = candateDy.getString("interviewroom");
                // The address is built as country, city, detail address and room, each passed
                // through IntvVariableInfoHelper.handle. It is set only when an address is
                // selected.
                String addressDetailString = IntvVariableInfoHelper.handle(country) +
                        IntvVariableInfoHelper.handle(city) +
                        IntvVariableInfoHelper.handle(detailaddr) +
                        IntvVariableInfoHelper.handle(room);
                checkObj.setIntvAddress(addressDetailString);
            }

            // Start and end are set together. They are set only when a start time exists and the
            // duration is non-zero; otherwise both stay null.
            if (candateDy.getDate("intvdatetime") != null && candateDy.getInt("groupduration") != 0) {
                intvStartTime = candateDy.getDate("intvdatetime");
                // groupduration is scaled by IntvDateUtil.TIME_NUM, and the product is added to
                // the start as milliseconds to give the end time.
                int intvTime = candateDy.getInt("groupduration") * IntvDateUtil.TIME_NUM;
                intvEndTime = new Date(intvStartTime.getTime() + intvTime);
            }
            checkObj.setIntvStartTime(intvStartTime);
            checkObj.setIntvEndTime(intvEndTime);
        }

        return checkObj;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "buttonap":
                assignAction();
                break;
            case "delimage":
                delAction();
                break;
            case "addappresbar":

                // Starts from an empty map. If reading the cache throws, the error is logged and
                // the list opens without the position, stage and status filters.
                Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
                try {
                    param = PageCacheUtil.INSTANCE.get(this.getView().getParentView(), "appFileParam");
                }catch (Exception ex){
                    log.error("cache get exception",ex);
                }
                showAddAppFileF7Page(param);
                break;
            // Both keys hide the free-time calendar panel; open_cale shows it again.
            case "close_cale":
            case "vep_upcale":
                this.getView().setVisible(Boolean.FALSE, "intv_intersect_cale");
                break;
            case "open_cale":
                this.getView().setVisible(Boolean.TRUE, "intv_intersect_cale");
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加的候选人的列表界面
     */
    private void showAddAppFileF7Page(Map<String, Object> param) {
        final ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsirm_appfile_view",
                "tsirm_appfilelistf7",
                ResManager.loadKDString("请选择候选人", "IntvBatchPersonEdit_1",
                        "tsc-tsirm-formplugin"), true,
                false,
                true );
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "addappresbar"));
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        listShowParameter.setListFilterParameter(selectF7Filter);

        List<QFilter> qFilters = new ArrayList<>();
        // 添加qFilter 过滤掉已经存在的候选人
        List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView().getParentView());
        DynamicObjectCollection appFileCollection = (DynamicObjectCollection)getModel().getValue("subentryentity");
        Optional.ofNullable(appFileCollection)
                .filter(collection -> !collection.isEmpty())
                .ifPresent(fileCollection-> {
                    appFileCollection.forEach(appFile ->{
                        if (null == appFile){
                            return;
                        }
                        if (appFileUsersIds.contains(appFile.getLong("appresid"))){
                            return;
                        }
                        appFileUsersIds.add(appFile.getLong("appresid"));
                    });
                });
        qFilters.add(new QFilter("id","not in",appFileUsersIds));

        // With a parameter map present, its "position" and "recrustg" values must be present and
        // parse as longs. They restrict the list to that one position and stage, and to file
        // status "A".
        if (MapUtils.isNotEmpty(param)) {
            qFilters.add(new QFilter("position.id","in", Long.parseLong(param.get("position").toString())));
            qFilters.add(new QFilter("recrustg.id","in", Long.parseLong(param.get("recrustg").toString())));
            qFilters.add(new QFilter("filestatus", "=", "A"));
        }
        listShowParameter.getListFilterParameter().setQFilters(qFilters);
        this.getView().showForm(listShowParameter);
    }

    /**
     * A refusal from the validator stops the delete before anything changes. After that, a card
     * row must be selected, and only the first selected row is removed.
     */
    private void delAction() {
        boolean deleteRefused = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(), this.getView().getParentView(), Lists.newArrayList());
        if (deleteRefused) {
            return;
        }
        CardEntry cardEntry = this.getControl("subentryentity");
        int[] selectRows = cardEntry.getSelectRows();
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection entryentitys = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject entryentity = entryentitys.get(0);
        DynamicObjectCollection entryentityList = entryentity.getDynamicObjectCollection("subentryentity");
        // The candidate id is read before deleteEntryRow, so it belongs to the row being removed.
        // That id then drops the candidate from the parent's list.
        DynamicObject dynamicObject = entryentityList.get(selectRows[0]);
        long appFileId = dynamicObject.getLong("appresid");
        linkedList.removeIf(next -> next.getAppFileId().equals(appFileId));
        this.getModel().deleteEntryRow("subentryentity", selectRows[0]);
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "subentryentity", "delimage");
        // The trimmed list is written back to the parent so later rebinds and the candidate panel
        // see the removal.
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView().getParentView(), linkedList);
        // 更新候选人信息列表
        String candidatePanelPageId = this.getView().getParentView().getPageCache().get("candidateprofilepanel");
        // The candidate panel's page id is kept in the parent's page cache. That panel is
        // refreshed and its actions sent so its counts follow the deletion.
        IFormView view = this.getView().getView(candidatePanelPageId);
        view.updateView();

        // 删除人员之后主表人员及测评名单 候选人信息数量等字段没有发生变化进行刷新
        this.getView().sendFormAction(view);
    }

    /**
     * 面试分组函数，用户指定面试任务对应的面试官和面试时间数据，并解析操作
     */
    private void assignAction() {
        // 主要是标识调用这个方法之后
        getView().getPageCache().put("clickButtonAssignDataFlag", "1");
        // All rows share one group counter that starts at 0, and one time-split parameter bound to
        // this view.
        DynamicObject entity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
        DynamicObjectCollection dynamicObjectCollection = entity.getDynamicObjectCollection("subentryentity");
        // 分组信息，首次分配的时候按照分配的情况，从0开始计数
        IntvGroupParam intvGroupParam = new IntvGroupParam(0);

        LocalDateTime preDate = null;
        Date date = entity.getDate("unifyintvtime");
        if (date != null) {
            preDate = DateUtils.getLocalDateTimeByDate(date);
        }
        IntvUnifyTimeParam intvUnifyTimeParam = new IntvUnifyTimeParam(this.getView(),false);
        // Rows get their times in sequence. Each row's group time comes from getGroupDate,
        // starting at the previous slot, and the next slot starts that many unified-duration
        // minutes later. Example: with a 09:00 unified time and a 30-minute duration, if row 0 is
        // placed at 09:00, the call for row 1 starts from 09:30.
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            LocalDateTime groupDate = IntvBatchUtil.getGroupDate(preDate, entity.getInt("unifyduration"),
                    entity.getInt("halfbegintime"), entity.getInt("halfendtime"),intvUnifyTimeParam);
            Date groupTrueDate = DateUtils.getDateByLocalDateTime(groupDate);
            IntvBatchUtil.assignData(getModel(), entity, i, intvGroupParam, groupTrueDate);
            // When no group time is produced, the next row starts from the same slot.
            if (!Objects.isNull(groupDate)) {
                preDate = groupDate.plusMinutes(entity.getInt("unifyduration"));
            }
        }
        // Lets later binding merge candidate changes into the assigned rows instead of rebuilding
        // them, which would lose the assignment.
        getView().getPageCache().put("is_assign", "1");
        getView().getPageCache().remove("clickButtonAssignDataFlag");

        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
        // The delete icon's visibility is refreshed after the rows are rewritten.
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "subentryentity", "delimage");
    }

    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        String assignFlag = this.getPageCache().get("is_assign");
        IDataModel model = this.getModel();
        // Card rows are rebuilt or merged before binding, so the page shows the parent's current
        // candidates.
        assignAndSetValue(assignFlag, model);


        // Reads the interview method of the first row of the parent's round entry. That entry must
        // have a row with an interview method.
        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject round = entryEntity.get(0);
        long interviewMethodId = round.getDynamicObject("interviewmethod").getLong("id");
        // For this preset method the unified and per-row location and room fields are both hidden
        // and disabled.
        if (TSIRMPreDataEnum.KEY_1020.getId() == interviewMethodId) {

            this.getView().setVisible(false,
                    "unifyadmindivisionid", "unifyinterviewaddress","unifyinterviewroom","admindivision",
                    "interviewlocation", "interviewroom");
            this.getView().setEnable(false,
                    "unifyadmindivisionid", "unifyinterviewaddress","unifyinterviewroom","admindivision",
                    "interviewlocation", "interviewroom");
        }
        IntvCommonFun.setSubPageFieldEmptyTip(this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 重新加载之后显示删除按钮，因为没有选中就不会触发其他的事件，所以还是需要在这里进行页面初始化数据的操作。
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "subentryentity", "delimage");
    }

    /**
     * With the assignment flag set, existing rows keep their assigned data and are only trimmed
     * and extended. Without it, all rows are replaced from the parent's list.
     */
    private void assignAndSetValue(String assignFlag, IDataModel model) {
        if (HRStringUtils.isNotEmpty(assignFlag)) {
            DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity");
            // 安排按钮返回这个值，说明主表有点击过分配按钮，子分录是有新老数据的。
            // 直接添加新增的候选人，取两个集合的差集，仅仅能删除的数据只能是手动从当前分录删除或者点击分配之前删除。
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
            List<String> names = appFileUsers.stream().map(AppFileUser::getName).collect(Collectors.toList());

            // 先删除已删除的数据
            dynamicObjectCollection.removeIf(next -> {
                return !names.contains(next.getString("username"));
            });
            // 取差集
            // 收集需要添加的候选人信息数据
            List<Long> appFileIds = dynamicObjectCollection.stream().map(xValue -> xValue.getLong("appresid")).collect(Collectors.toList());
            List<AppFileUser> needAddNewUser = Lists.newArrayList();
            for (AppFileUser appFileUser : appFileUsers) {
                Long appFileId = appFileUser.getAppFileId();
                // 新分录不包含老的数据则添加到目标位置上
                if (!appFileIds.contains(appFileId)){
                    needAddNewUser.add(appFileUser);
                }
            }
            // 先直接在原有数据上新增候选人信息数据
            if (!CollectionUtils.isNotEmpty(needAddNewUser)) {
                return;
            }
            // 往模型上添加候选人信息数据
            int size = needAddNewUser.size();
            // New rows are appended after the existing ones, so their index is offset by the
            // current row count.
            int init = dynamicObjectCollection.size();
            for (int i = 0;i < size;i++){
                dynamicObjectCollection.addNew();
                model.setValue("picture", needAddNewUser.get(i).getPhoto(), i + init);
                model.setValue("username", needAddNewUser.get(i).getName(), i + init);
                model.setValue("appresid", needAddNewUser.get(i).getAppFileId(), i + init);
            }
        } else {
            // The entry is cleared first because setData writes from index 0.
            model.deleteEntryData("subentryentity");
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
            setData(this.getModel(), appFileUsers);
        }
    }

    /**
     * Creates one card row per candidate, in list order, with the photo, name and candidate id. An
     * empty or null list leaves the entry empty.
     */
    private void setData(IDataModel model, List<AppFileUser> appFileUserList) {
        if (CollectionUtils.isNotEmpty(appFileUserList)) {
            int size = appFileUserList.size();
            model.batchCreateNewEntryRow("subentryentity", size);
            for (int i = 0; i < size; i++) {
                model.setValue("picture", appFileUserList.get(i).getPhoto(), i);
                model.setValue("username", appFileUserList.get(i).getName(), i);
                model.setValue("appresid", appFileUserList.get(i).getAppFileId(), i);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a list-selection result is handled. Any other close, including one without a
        // selection, returns here.
        if (!(Objects.nonNull(returnData) && returnData instanceof ListSelectedRowCollection)) return;
        IFormView mainView = getView().getParentView();
        ListSelectedRowCollection retList = (ListSelectedRowCollection) returnData;
        // The selected primary keys are cast to Long, so the list must use Long keys. The
        // candidates are then loaded for interview use.
        List<Long> selAppFileId = retList.stream().map(ListSelectedRow::getPrimaryKeyValue).map(obj -> (Long) obj).collect(Collectors.toList());
        List<AppFileUser> selAppFileUser = ArgIntvHelper.INSTANCE.getAppFileForIntv(selAppFileId);
        List<AppFileUser> cacheAppFileUser = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        List<Long> cacheIds = cacheAppFileUser.stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
        for (AppFileUser appFileUser : selAppFileUser) {
            Long appFileId = appFileUser.getAppFileId();
            // Candidates already held by the parent are skipped, so reselecting someone adds no
            // duplicate.
            if (!cacheIds.contains(appFileId)) {
                cacheAppFileUser.add(appFileUser);
            }
        }
        // The merged list is stored on the parent before the views refresh, so the refreshed views
        // read it.
        IntvCommonFun.INSTANCE.setAppFileUser(mainView, cacheAppFileUser);
        this.getView().updateView();
        //  候选人信息列表
        String candidatePanelPageId = mainView.getPageCache().get("candidateprofilepanel");
        // The candidate panel is found by the page id cached on the parent. It is refreshed and
        // its actions sent so its counts include the added candidates.
        IFormView headerView = this.getView().getView(candidatePanelPageId);
        headerView.updateView();
        // 上面添加人员之后主表人员及测评名单 候选人信息数量等字段没有发生变化进行刷新
        this.getView().sendFormAction(headerView);
    }

}
