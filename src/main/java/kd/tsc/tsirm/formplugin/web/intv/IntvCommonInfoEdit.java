/*
 * Fills the shared interview-info sub-form shown inside the interview-arrangement parent form, and
 * keeps the parent informed of edits. Before binding, it reads the first round's interview method
 * from the parent to choose between the on-site field group, the video field group or neither,
 * together with their mandatory flags. In edit or view mode it copies the round's first group
 * entry back into this form, and in add mode it presets the interviewer from a custom parameter.
 * On property changes it fills the user interviewers from the chosen employees and refreshes the
 * interviewer availability shown in the custom control "intv_insert_customap". It clears video
 * addresses containing "logout" and flags the parent page cache as changed. Button clicks show or
 * hide the calendar panel.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIPersonService;
import kd.tsc.tsrbs.common.utils.ObjectUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 面试安排—通用面试信息录入
 */
public class IntvCommonInfoEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Keys of the on-site field group: shown by setSwitch(false), hidden for video and for any
     * other interview method.
     */
    public static final String[] S_1010 = {
            "admindivision", "interviewlocation", "addressdetail",
            "interviewroom"};
    public static final String[] S_1010_1 = {"unifyadmindivisionid",
            "unifyinterviewaddress", "unifyinterviewroom"};
    /**
     * Keys of the video address fields: visible and mandatory only when the interview method is
     * video.
     */
    public static final String[] S_1040 = {"intvervedioaddress",
            "candatevedioaddress"};

    /**
     * 注册事件监听器
     *
     * @param evt
     */
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Listeners are added for five keys, but click only acts on the three calendar keys;
        // "intver" and "intverhr" reach only the superclass handler.
        this.addClickListeners("intver", "intverhr", "close_cale", "vep_upcale", "open_cale");
        BasedataEdit basedataEdit = this.getControl("addressdetail");
        // The F7 listener is attached only if the layout has an addressdetail control, so a form
        // without it does not throw here.
        if (!Objects.isNull(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 面试地点控制单选
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The cast assumes the addressdetail F7 opens a list; turning off multi-select keeps the
        // field to one location.
        ListShowParameter formParam = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formParam.setMultiSelect(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // There is no default branch, so other keys do nothing here after super.click.
        switch (key) {
            case "close_cale":
            case "vep_upcale":
                getView().setVisible(false, "intv_intersect_cale");
                break;
            case "open_cale":
                getView().setVisible(true, "intv_intersect_cale");
                break;
        }
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        // The front end sends this event with a JSON argument; the computed availability string
        // goes back to the same custom control through its "setIntverIntersectData" method so it
        // can redraw.
        if ("getIntverIntersectData".equals(eventName)) {
            String intverIntersectData = GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", intverIntersectData);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Everything below reads the parent's model, so this form must be opened as a child of the
        // arrangement form.
        IFormView parentView = getView().getParentView();
        //拿到安排面试表单的面试信息
        DynamicObject dataEntity = parentView.getModel().getDataEntity(true);
        //获取当前面试轮次
        DynamicObjectCollection dynamicObjects = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        //获取第一个轮次的面试方式
        DynamicObject interviewmethod = dynamicObjects.get(0).getDynamicObject("interviewmethod");
        //为空直接return
        if (Objects.isNull(interviewmethod)) {
            // An early return here also skips the edit/view backfill, the empty-collection tip,
            // the default interviewer and the reset of the data-changed flag.
            return;
        }
        //通过对象获取面试方式的id值
        Long interviewmethodId = interviewmethod.getLong("id");
        //根据面试方式赋值
        if (TSIRMPreDataEnum.KEY_1040.getId().equals(interviewmethodId)) {
            // Video method: show the video URLs and make them mandatory, and make addressdetail
            // optional.
            setSwitch(true);
        } else if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
            // On-site method: prefill addressdetail with the helper's previous address before
            // setSwitch(false) makes that field mandatory.
            DynamicObject previousAddressDetail = ArgIntvHelper.getInstance().getPreviousAddressDetail();
            this.getModel().setValue("addressdetail", previousAddressDetail);
            setSwitch(false);
        } else {
            // Any other method hides both groups and drops their mandatory flags.
            setAllHide();
        }
        //编辑或查看时，回填轮次内已录入的数据
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        // The status comes from the parent's show parameter, not from this form's own.
        OperationStatus status = formShowParameter.getStatus();
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            //拿到轮次内团队面试信息中的第一条数据
            DynamicObjectCollection dynamicObjectCollection = dynamicObjects.get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
            // Only the first group entry of the first round is copied, with overturnDateTime then
            // applied to the same source and target pair.
            if (!dynamicObjectCollection.isEmpty()) {
                DynamicObject entity = getModel().getDataEntity(true);
                DynamicObject dynamicObject = dynamicObjectCollection.get(0);
                HRDynamicObjectUtils.copy(dynamicObject, entity);
                IntvDateUtil.overturnDateTime(dynamicObject, entity);
            }
        }
        //赋值完成后，遍历录入页面动态对象，找到录入集合并判断是否空，不空前台展示提示
        IntvCommonFun.setCollectiveEmptyTip(this.getView());
        //新增时回显默认面试官
        setDefaultIntverIfNeed(parentView);
        //绑定完后,设置对象的修改状态为false
        this.getModel().setDataChanged(false);
    }

    /**
     * 设置默认面试官
     * 新增且传入了面试官用户id时回显
     *
     * @param parentView
     */
    private void setDefaultIntverIfNeed(IFormView parentView) {
        // getLongValOfObject turns the custom parameter into a long; a result of 0 is treated as
        // no preset interviewer, and the preset runs only when the parent is in ADDNEW status.
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        //面试官的用户id
        long interviewId = ObjectUtils.getLongValOfObject(formShowParameter.getCustomParam("interviewId"));
        //是否新增
        if (interviewId != 0 && OperationStatus.ADDNEW.equals(formShowParameter.getStatus())) {
            //根据userId查询自然人
            Map<String, Object> result = BizHRPIPersonService.getPersonModelIdByUserId(interviewId);
            // A null result or a "false" success flag ends the preset silently, and the
            // interviewer fields stay empty.
            if (result == null || HRStringUtils.equals("false", result.get("success").toString())) {
                //查询失败，不处理
                return;
            }
            // The service's data map holds the employee id under "employee"; it fills intverhr,
            // while the original user id fills intver.
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            long employeeId = ObjectUtils.getLongValOfObject(data.get("employee"));
            // Both values are set in init mode, so the intverhr-to-intver fill in propertyChanged
            // does not run. The view update and the availability refresh below are therefore done
            // by hand.
            getModel().beginInit();
            //设置自然人面试官
            getModel().setValue("intverhr", new Long[]{employeeId});
            //设置用户面试官
            getModel().setValue("intver", new Long[]{interviewId});
            getModel().endInit();
            getView().updateView("intverhr");
            getView().updateView("intver");
            //刷新面试官可面试时间
            DynamicObjectCollection intvers = getModel().getDataEntity(true).getDynamicObjectCollection("intver");
            // Availability is computed from the current time for the interviewers just set.
            AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
        }
    }

    /**
     * 录入方式为视频可用
     *
     * @param flag 是否视频
     */
    private void setSwitch(boolean flag) {
        // A true flag means video; false means on-site. Visibility and mandatory flags are
        // switched as mirror images.
        if (flag) {
            this.getView().setVisible(false, S_1010);
            this.getView().setVisible(true, S_1040);
            BasedataEdit addressDetail = this.getView().getControl("addressdetail");
            addressDetail.setMustInput(false);
            TextEdit intverAddressEdit = this.getView().getControl("intvervedioaddress");
            intverAddressEdit.setMustInput(true);
            TextEdit candidateAddressEdit = this.getView().getControl("candatevedioaddress");
            candidateAddressEdit.setMustInput(true);
        } else {
            this.getView().setVisible(true, S_1010);
            this.getView().setVisible(false, S_1040);
            BasedataEdit addressDetail = this.getView().getControl("addressdetail");
            addressDetail.setMustInput(true);
            TextEdit intverAddressEdit = this.getView().getControl("intvervedioaddress");
            intverAddressEdit.setMustInput(false);
            TextEdit candidateAddressEdit = this.getView().getControl("candatevedioaddress");
            candidateAddressEdit.setMustInput(false);
        }
    }

    /**
     * Hides both groups and clears the mandatory flag on admindivision, interviewlocation and both
     * video URLs; the mandatory flag of addressdetail is not changed here.
     */
    private void setAllHide() {
        this.getView().setVisible(false, S_1040);
        this.getView().setVisible(false, S_1010);
        AdminDivisionEdit adminDivisionEdit = this.getView().getControl("admindivision");
        adminDivisionEdit.setMustInput(false);
        TextEdit textEdit = this.getView().getControl("interviewlocation");
        textEdit.setMustInput(false);
        TextEdit intverAddressEdit = this.getView().getControl("intvervedioaddress");
        intverAddressEdit.setMustInput(false);
        TextEdit candidateAddressEdit = this.getView().getControl("candatevedioaddress");
        candidateAddressEdit.setMustInput(false);

    }

    /**
     * 属性修改
     *
     * @param args
     */
    public void propertyChanged(PropertyChangedArgs args) {
        // The if-blocks below are independent, so one change can pass through several of them. A
        // value set inside one block also fires this method again for that field, for example
        // intverhr setting intver.
        String name = args.getProperty().getName();
        // 获取当前的录入数据
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (HRStringUtils.equals(name, "intverhr")) {
            DynamicObjectCollection intverHrs = dataEntity.getDynamicObjectCollection("intverhr");
            // Too many or no interviewers only raise a notice on the parent; the value itself is
            // kept. sendFormAction pushes the parent's notice to the client.
            if (CollectionUtils.isEmpty(intverHrs)) {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("请填写面试官", "IntvCommonInfoEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            } else if (intverHrs.size() > 10) {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "IntvCommonInfoEdit_0", "tsc-tsirm-formplugin", new Object[]{10}));
                getView().sendFormAction(getView().getParentView());
            }

            if (intverHrs.isEmpty()) {
                //hr 标签框为空之后，同步清空user框
                getModel().setValue("intver", null);
            } else {
                // Each multi-basedata row's "fbasedataid_id" holds one employee id.
                List<Long> ids = intverHrs.stream()
                        .map(intverHr -> intverHr.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                // The HR person service takes a map keyed by "employee"; for example, picking
                // employees 11 and 12 sends {"employee":[11,12]}.
                Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
                idMaps.put("employee", ids);
                //通过自然人方法转换获得user、自然人map
                Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
                // On failure intver is left unchanged. On success, each value in the data map has
                // its "user" entry collected, and the collected list becomes the new intver set.
                if ((Boolean) result.get("success")) {
                    Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
                    List<Long> intverIds = data.values().stream().map(map -> {
                        //填入userId
                        return map.get("user");
                    }).collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
                    // This setValue fires propertyChanged for "intver", which refreshes
                    // availability and marks the parent as changed.
                    getModel().setValue("intver", intverIds.toArray());
                }
            }

        }

        if (HRStringUtils.equals(name, "intver")) {
            DynamicObjectCollection intvers = dataEntity.getDynamicObjectCollection("intver");
            if (CollectionUtils.isEmpty(intvers)) {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("请填写面试官", "IntvCommonInfoEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            } else if (intvers.size() > 10) {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "IntvCommonInfoEdit_0", "tsc-tsirm-formplugin", new Object[]{10}));
                getView().sendFormAction(getView().getParentView());
            }
            // Availability is recomputed even when the interviewer list is empty or over the
            // limit.
            AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
        }
        if (HRStringUtils.equals(name, "intvervedioaddress") || HRStringUtils.equals(name, "candatevedioaddress")) {
            String url = getModelValStr(name);
            // A URL containing "logout" is rejected. Setting the field to an empty string fires
            // this method again, and the empty value then passes the check.
            if (url.contains("logout")) {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("面试地址包含敏感词，请重新输入。", "IntvCommonInfoEdit_2", "tsc-tsirm-formplugin", new Object[0]));
                getModel().setValue(name, "");
                getView().sendFormAction(getView().getParentView());
            }
        }

        //发生修改的录入方式判定
        if (HRStringUtils.equals(name, "intver") || HRStringUtils.equals(name, "intvdatetime") || HRStringUtils.equals(name, "groupduration")
                || HRStringUtils.equals(name, "addressdetail") || HRStringUtils.equals(name, "interviewroom") || HRStringUtils.equals(name, "intvervedioaddress")
                || HRStringUtils.equals(name, "candatevedioaddress")) {
            // A change to any of these fields counts as an edit of the arrangement, but only when
            // a parent exists and its entity is "tsirm_argintv".
            IFormView parentView = this.getView().getParentView();
            if (null == parentView) {
                return;
            }
            String entityId = parentView.getEntityId();
            if (!HRStringUtils.equals("tsirm_argintv", entityId)) {
                return;
            }
            // The parent is marked changed in its page cache under "tsirm_argintvCHANGE" plus its
            // page id. Its model cache is then updated and the action is sent so the parent's
            // client sees the change.
            parentView.getPageCache().put("tsirm_argintvCHANGE" + parentView.getPageId(), "1");
            parentView.getModel().updateCache();
            getView().sendFormAction(parentView);
        }

    }
}
