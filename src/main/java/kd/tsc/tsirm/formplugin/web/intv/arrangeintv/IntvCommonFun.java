/*
 * Helpers for an interview-arrangement form. They put empty-value prompts on controls, show or
 * hide delete labels and avatar slots on card entries, and store candidate lists and id lists in
 * the view's page cache as JSON through Jackson. The page cache is the shared state: the set
 * methods write JSON under fixed or caller-given keys, and the get methods read it back, returning
 * an empty list when nothing is stored or parsing fails. updateVariable collects interview details
 * from a data entity into one map and pushes it to up to three message views. Their page ids are
 * read from the parent view's cache.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.InterviewEmailHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.AppfileUserForGroup;
import kd.tsc.tsirm.common.entity.intv.GroupAppfileUser;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.IntvCommonInfoEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.lang3.StringUtils;

public class IntvCommonFun {

    /**
     * Used by every cache read and write to log JSON errors instead of throwing them, so callers
     * just get an empty list or an unchanged cache.
     */
    private static final Log log = LogFactory.getLog(IntvCommonFun.class);

    /**
     * Shared instance; updateVariable calls the instance method getAppFileUsersIds through it.
     */
    public static final IntvCommonFun INSTANCE = new IntvCommonFun();

    /**
     * 缓存安排面试候选人的Key
     */
    public static final String PARAM = "intv_appfile";




    /**
     * Adds empty-value prompts to the main arrangement fields. Free-text fields get the generic
     * "input" prompt, and selectable fields (method, theme, evaluation) get the "select" prompt.
     */
    public static void setFieldEmptyTip(IFormView view){
        //面试安排编辑页面
        Map<String, Object> inputTip = getEmptyTipInfo(ResManager.loadKDString("请输入",
                "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyTipInfo(ResManager.loadKDString("请选择",
                "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        // The receptionist and cc fields get prompts that name their email field rather than the
        // generic text.
        Map<String, Object> receptionTip = getEmptyTipInfo(ResManager.loadKDString("请输入“接待人邮箱”。",
                "ArgIntvBaseEdit_17", "tsc-tsirm-formplugin"));
        Map<String, Object> ccPersonTip = getEmptyTipInfo(ResManager.loadKDString("请输入“抄送人邮箱”。",
                "ArgIntvBaseEdit_18", "tsc-tsirm-formplugin"));
        // One tip map object is passed to several controls; each updateControlMetadata call
        // receives the same nested structure built by getEmptyTipInfo.
        view.updateControlMetadata("interviewtitle",inputTip);
        view.updateControlMetadata("interviewmethod",chooseTip);
        view.updateControlMetadata("interviewtheme",chooseTip);
        view.updateControlMetadata("interviewevl",chooseTip);
        view.updateControlMetadata("receptionist",receptionTip);
        view.updateControlMetadata("ccperson",ccPersonTip);
    }

    /**
     * 设置单人面试子页面控件空值提示
     *
     * @param view 视图
     */
    public static void setSubPageFieldEmptyTip(IFormView view){
        //面试安排编辑页面
        Map<String, Object> inputTip = getEmptyTipInfo(ResManager.loadKDString("请输入",
                "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyTipInfo(ResManager.loadKDString("请选择",
                "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        // Both the unified group-level fields and the per-row fields of the single-interview sub
        // page get prompts here in one pass.
        view.updateControlMetadata("unifyintver",chooseTip);
        view.updateControlMetadata("unifyinterviewaddress",inputTip);
        view.updateControlMetadata("unifyinterviewroom",inputTip);
        view.updateControlMetadata("unifyintvtime",inputTip);
        view.updateControlMetadata("unifyduration",chooseTip);
        view.updateControlMetadata("halftime",inputTip);
        view.updateControlMetadata("intver",chooseTip);
        view.updateControlMetadata("interviewlocation",inputTip);
        view.updateControlMetadata("interviewroom",inputTip);
        view.updateControlMetadata("intvtime",inputTip);
        view.updateControlMetadata("intvdatetime",chooseTip);
        view.updateControlMetadata("groupduration",chooseTip);
    }

    /**
     * 设置面试时间和时长控件空值提示
     *
     * @param view 视图
     */
    public static void setCollectiveEmptyTip(IFormView view){
        //面试安排编辑页面
        Map<String, Object> inputTip = getEmptyTipInfo(ResManager.loadKDString("请输入",
                "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyTipInfo(ResManager.loadKDString("请选择",
                "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        // intvdatetime gets the input prompt here but the select prompt in
        // setSubPageFieldEmptyTip, so whichever of the two runs later decides its prompt.
        view.updateControlMetadata("intvdatetime",inputTip);
        view.updateControlMetadata("groupduration",chooseTip);
    }

    /**
     * 获取表单中的emptyTip元素
     *
     * @param tipInfo 提示信息
     * @return 信息
     */
    public static Map<String, Object> getEmptyTipInfo(String tipInfo) {
        // Builds the nested metadata shape {"item": {"emptytip": {"zh_CN": tip}}}; only the zh_CN
        // locale entry is filled. For example, "请选择" yields item.emptytip.zh_CN = "请选择".
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);
        tipMap.put("zh_CN", tipInfo);
        itemMap.put("emptytip", tipMap);
        fieldMap.put("item", itemMap);
        return fieldMap;
    }


    /**
     * 控制单人人面试模式下删除标签显示和单个小组面试模式下删除标签显示
     *
     * @param linkedList 集合
     * @param view 视图
     * @param entryKey 头像卡片key
     * @param delLabelKey 删除标签key
     */
    public static void hideDeleteLabel(List<AppFileUser> linkedList, IFormView view, String entryKey, String delLabelKey) {
        // The size decides the mode. With two or fewer candidates (including zero or one), the
        // delete labels of rows 0 and 1 are hidden so the list cannot drop below two; other rows
        // are left untouched. With three, rows 0, 1 and 2 all show their delete labels.
        int size = linkedList.size();
        CardEntry cardEntry = view.getControl(entryKey);
        if (size <= 2) {
            //按至少两个候选人处理，固定隐藏0和1
            cardEntry.setChildVisible(false, 0, new String[]{delLabelKey});
            cardEntry.setChildVisible(false, 1, new String[]{delLabelKey});
        } else {
            for (int i = 0; i < size; i++) {
                cardEntry.setChildVisible(true, i, new String[]{delLabelKey});
            }
        }
    }


    /**
     * 获取缓存的修改的后候选人对象
     * @param view 视图
     * @return 结果
     */
    public List<AppFileUser> getAppFileUsers(IFormView view){
        // Reads the candidate list stored under PARAM. A missing or empty entry returns the empty
        // LinkedList created below. A parse failure is logged and also returns that empty list,
        // because the assignment inside try never completes. A successful parse returns the list
        // Jackson builds, not that LinkedList.
        ObjectMapper obj = new ObjectMapper();
        String appFileJson = view.getPageCache().get(PARAM);
        List<AppFileUser> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                linkedList = obj.readValue(appFileJson, new TypeReference<List<AppFileUser>>() {});
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }

    /**
     * 获取指定Key缓存的ID集合
     * @param view 视图
     * @param key 缓存Key
     * @return 结果
     */
    public List<Long> getIds(IFormView view,String key){
        // Same read pattern as getAppFileUsers, but for any cache key holding a JSON array of
        // longs; missing, empty or unparsable data gives an empty list.
        ObjectMapper obj = new ObjectMapper();
        String appFileJson = view.getPageCache().get(key);
        List<Long> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                linkedList = obj.readValue(appFileJson, new TypeReference<List<Long>>() {});
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }

    /**
     * 获取缓存的候选人ID
     * @param view 视图
     * @return 结果
     */
    public List<Long> getAppFileUsersIds(IFormView view){
        // Keeps the cached order, so index 0 here is the first cached candidate; updateVariable
        // relies on that for its preview tables.
        List<AppFileUser> appFileUsers = this.getAppFileUsers(view);
        return appFileUsers.stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
    }

    /**
     * 设置缓存的修改的后候选人对象
     *
     * @param view 视图
     * @param linkedList 集合
     */
    public void setAppFileUser(IFormView view ,List<AppFileUser> linkedList){
        // Writes the list under PARAM and then calls saveChanges. setIds and setGroupAppFileUser
        // only call put. If serialization fails, nothing is written and the previously cached
        // value stays.
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put(PARAM, obj.writeValueAsString(linkedList));
            view.getPageCache().saveChanges();
        } catch (JsonProcessingException e) {
            log.error(e);
        }

    }

    /**
     * 按指定Key缓存ID集合
     *
     * @param view 视图
     * @param key 缓存Key
     * @param linkedList 集合
     */
    public void setIds(IFormView view,String key,List<Long> linkedList){
        // Counterpart of getIds for the same key. Unlike setAppFileUser, it does not call
        // saveChanges.
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put(key, obj.writeValueAsString(linkedList));
        } catch (JsonProcessingException e) {
            log.error(e);
        }

    }

    /**
     * 设置缓存的小组候选人对象
     *
     * @param view 视图
     * @param linkedList 集合
     */
    public void setGroupAppFileUser(IFormView view ,List<GroupAppfileUser> linkedList){
        // Uses the "groupAppfileUsers" key, which is the one key getGroupAppFileUser reads, so the
        // two must stay in step.
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put("groupAppfileUsers",obj.writeValueAsString(linkedList));
        } catch (JsonProcessingException e) {
            log.error(e);
        }

    }

    /**
     * 获取缓存的小组候选人对象
     * @param view 视图
     * @return 结果
     */
    public List<GroupAppfileUser> getGroupAppFileUser(IFormView view){
        ObjectMapper obj = new ObjectMapper();
        // Missing, empty or unparsable data under "groupAppfileUsers" gives an empty list, so the
        // callers' loops simply do nothing.
        String appFileJson = view.getPageCache().get("groupAppfileUsers");
        List<GroupAppfileUser> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                linkedList = obj.readValue(appFileJson, new TypeReference<List<GroupAppfileUser>>() {});
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }


    /**
     * 小组内不能删除唯一候选人
     *
     * @param opView 删除操作视图
     * @param mainView 小组主视图
     * @param ids 删除小组候选人id
     * @return 结果
     */
    public boolean deleteHeaderValidator(IFormView opView,IFormView mainView,List<Long> ids){
        //小组页面ID
        String groupFormPageId = mainView.getPageCache().get("group_form_page_id");
        if(HRStringUtils.isNotEmpty(groupFormPageId)){
            IFormView view = opView.getView(groupFormPageId);
            List<GroupAppfileUser> groupAppFileUser = this.getGroupAppFileUser(view);
            for (GroupAppfileUser groupAppfileUser : groupAppFileUser) {
                LinkedList<AppfileUserForGroup> headerList = groupAppfileUser.getAppfileUserForGroup();
                if(headerList.size() == 1 && ids.contains(headerList.get(0).getAppFileId())){
                    opView.showTipNotification(ResManager.loadKDString("该候选人为小组内唯一的候选人，不可删除",
                            "ArgIntvBaseEdit_21", "tsc-tsirm-formplugin"));
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 设置小组头像信息
     *
     * @param groupAppFileUser 小组信息
     * @param model 模型
     * @param view 视图
     */

    public static void setGroupInfoByGroupAppFileUserList(List<GroupAppfileUser> groupAppFileUser, IDataModel model, IFormView view ) {
        // Row i of the card entry is group i. The group name fills the "第{0}组" placeholder with
        // Num2ChUtils.toCH(i + 1), and totalnum is the member count.
        for (int i = 0; i < groupAppFileUser.size(); i++) {
            LinkedList<AppfileUserForGroup> groupHeader = groupAppFileUser.get(i).getAppfileUserForGroup();
            //ID和前台卡片标识符保持一致，进行自动化循环
            String groupName = ResManager.loadKDString("第{0}组", "IntvCommonFun_0",
                    "tsc-tsirm-formplugin", Num2ChUtils.toCH((i+1)));
            model.setValue("groupname", groupName, i);
            model.setValue("totalnum", groupHeader.size(), i);
            // All 20 id slots are reset to 0 before filling. A row that previously held more
            // members then keeps no stale ids, and hideGroupHeader treats 0 as an empty slot.
            // Member m goes into slot m, which matches those 20 slots.
            for (int j = 0; j < 20; j++) {
                model.setValue("groupappresid"+j, 0L, i);
            }
            for (int m = 0; m < groupHeader.size(); m++) {
                AppfileUserForGroup header = groupHeader.get(m);
                model.setValue("picturefield" + m, header.getPhoto(), i);
                model.setValue("username" + m, header.getName(), i);
                model.setValue("groupappresid"+m,header.getAppFileId(),i);
                //赋值期间标记为初始化
                view.getPageCache().put("comboInit","1");
                model.setValue("combo"+m,String.valueOf((i+1)),i);
                view.getPageCache().put("comboInit","");
            }
        }
    }



    /**
     * 隐藏小组面试候选人单个头像信息
     *
     * @param view 单据初始化时的视图
     */
    public static void hideGroupHeader(IFormView view){
        // Works on the first row of entryentity only; its subentryentity rows are the groups, and
        // each has up to 20 avatar slots keyed by suffix.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObjectCollection("entryentity").get(0);
        //获取头像实体
        DynamicObjectCollection group = dynamicObject.getDynamicObjectCollection("subentryentity");
        CardEntry cardEntry = view.getControl("subentryentity");
        //标签
        StringBuilder hideLabel = new StringBuilder();
        StringBuilder showLabel = new StringBuilder();

        for (int i = 0; i < group.size(); i++) {
            // Both buffers are cleared per group so labels from one row never leak into the next
            // row's visibility calls.
            hideLabel.setLength(0);
            showLabel.setLength(0);
            // count is the number of filled slots, and lastIndex is the highest filled slot. When
            // count is 1, lastIndex is the only member's slot.
            int count = 0;
            int lastIndex=-1;
            for (int j = 0; j < 20; j++) {
                //当前头像有候选人时count++
                long appFileId = group.get(i).getLong("groupappresid" + j);
                if (appFileId == 0) {
                    //根据父类头标签显示隐藏
                    hideLabel.append("cardgroupheader").append(j).append(",");
                } else {
                    showLabel.append("cardgroupheader").append(j).append(",").append("cardentrycombo").append(j).append(",")
                            .append("groupdelap").append(j).append(",");
                    count++;
                    lastIndex = j;
                }
            }
            //小组内仅有一个候选人时不可删除
            if(count == 1){
                //可删除标签对应隐藏
                hideLabel.append("cardentrycombo").append(lastIndex).append(",")
                        .append("groupdelap").append(lastIndex).append(",");
            }else if(count == 2 && group.size()==1){
                //当前小组只有两个人，不可再删除，父标签和子标签都需要隐藏
                //组合索引0
                hideLabel.append("cardentrycombo").append(0).append(",")
                        .append("groupdelap").append(0).append(",");
                //组合索引1
                hideLabel.append("cardentrycombo").append(1).append(",")
                        .append("groupdelap").append(1).append(",");

            }
            //根据子标签显示隐藏
            cardEntry.setChildVisible(true, i, showLabel.toString().split(","));
            cardEntry.setChildVisible(false, i, hideLabel.toString().split(","));
        }
    }



    /**
     * 对子页面表头子元素进行隐藏
     *
     * @param view 视图
     * @param key  表项key
     * @param delEle 需要隐藏的子元素key
     */
    public void hiddenEntryEle(IFormView view, String key, String[] delEle) {
        // Hides the given child keys in every row of a top-level entry; the row count comes from
        // the data entity, not from the control.
        IDataModel model = view.getModel();
        //标签
        CardEntry cardEntry = view.getControl(key);
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection(key);
        for (int hideRowIndex = 0; hideRowIndex < dynamicObjectCollection.size(); hideRowIndex++) {
            cardEntry.setChildVisible(false,hideRowIndex , delEle);
        }
    }


    /**
     * 根据面试地点快捷选择开关调整是否必填
     *
     * @param view 主视图
     * @param flag 面试地点快捷选择开关 false 开关关闭
     */
    public void locationSwitch(IFormView view,boolean flag){
        // When flag is true, the quick-location children are shown in row 0 of entryentity and in
        // every group row, and the admin division and location fields become optional. When flag
        // is false, those children are hidden and both fields become required.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObjectCollection("entryentity").get(0);
        //获取头像实体
        DynamicObjectCollection group = dynamicObject.getDynamicObjectCollection("subentryentity");
        CardEntry cardEntry = view.getControl("entryentity");
        //调整单人面试安排页面控件显隐
        cardEntry.setChildVisible(flag,0, IntvCommonInfoEdit.S_1010_1);
        //调整各组面试安排控件显隐
        CardEntry subCardEntry = view.getControl("subentryentity");
        for (int i = 0; i < group.size(); i++) {
            subCardEntry.setChildVisible(flag, i, IntvCommonInfoEdit.S_1010);
        }
        AdminDivisionEdit adminDivisionEdit = view.getControl("admindivision");
        if(flag){
            adminDivisionEdit.setMustInput(false);
            TextEdit textEdit =view.getControl("interviewlocation");
            textEdit.setMustInput(false);
        }else {
            adminDivisionEdit.setMustInput(true);
            TextEdit textEdit =view.getControl("interviewlocation");
            textEdit.setMustInput(true);
        }
    }

    /**
     * 对子页面表头子元素进行隐藏
     *
     * @param view 视图
     * @param key  表项key
     * @param delEle 需要隐藏的子元素key
     */
    public void hiddenSubEntryEle(IFormView view, String key, String[] delEle) {
        // Same as hiddenEntryEle, but the rows are counted under the first entryentity row, so key
        // must name an entry nested there.
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObjectCollection("entryentity").get(0);
        //标签
        CardEntry cardEntry = view.getControl(key);
        DynamicObjectCollection dynamicObjectCollection =  dynamicObject.getDynamicObjectCollection(key);

        for (int hideRowIndex = 0; hideRowIndex < dynamicObjectCollection.size(); hideRowIndex++) {
            cardEntry.setChildVisible(false,hideRowIndex , delEle );
        }
    }


    /**
     * 设置自定义插件面试日历缓存时间段
     * @param view 视图
     * @param customapKey 插件Key
     * @param paramKey 缓存参数Key
     * @param paramValue 缓存参数Value
     */
    public void setIntvCustomapData(IFormView view,String customapKey,String paramKey,String paramValue){
        // A null or empty value is sent as "", so the control always gets a string. The
        // "intv_intersect_cale" control is made visible whatever customapKey was.
        CustomControl customcontrol = view.getControl(customapKey);
        Map<String,Object> customParam=new HashMap<>();
        customParam.put(paramKey,HRStringUtils.isEmpty(paramValue)?"":paramValue);
        customcontrol.setData(customParam);
        view.setVisible(Boolean.TRUE, "intv_intersect_cale");
    }

    /**
     * 更新面试变量
     * @param parentView parentView
     * @param dataEntity dataEntity
     */
    public void updateVariable(IFormView parentView, DynamicObject dataEntity){

        // One map is shared by all three message views below and mutated in between. Values set
        // for one view, such as interviewvediolocation, interviewarrangelist, interviewcandiname
        // and interviewertemplate, carry into the views that follow unless they are overwritten.
        Map<String, Object> variableInfoMap = Maps.newHashMapWithExpectedSize(16);
        variableInfoMap.put("intverviewanswer", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business"));
        variableInfoMap.put("logintsivpurl", ResManager.loadKDString("登录人人面试官", "IntvMailHelper_55", "tsc-tsirm-business"));
        // The interviewer name comes from the first interviewer entry's fbasedataid; an empty
        // collection gives "".
        DynamicObjectCollection intverHr = dataEntity.getDynamicObjectCollection("intver");
        if (!intverHr.isEmpty()) {
            String hrName = intverHr.get(0).getDynamicObject("fbasedataid").getString("name");
            variableInfoMap.put("interviewername", hrName);
        } else {
            variableInfoMap.put("interviewername","");
        }
        DynamicObject addressDetail = dataEntity.getDynamicObject("addressdetail");
        String room = dataEntity.getString("interviewroom");
        if (!Objects.isNull(addressDetail)) {
            String country= addressDetail.getString("country.name");
            String city= addressDetail.getString("city.name");
            String detailaddr= addressDetail.getString("detailaddr.name");
            // Country, city, detail address and room are joined through
            // IntvVariableInfoHelper.handle. The room is included only when an address detail
            // exists.
            variableInfoMap.put("interviewlocation", IntvVariableInfoHelper.handle(country)+IntvVariableInfoHelper.handle(city)
                    + IntvVariableInfoHelper.handle(detailaddr)+IntvVariableInfoHelper.handle(room));
        } else {
            variableInfoMap.put("interviewlocation","");
        }

        // Interview time is filled only when both the date and a non-blank duration exist;
        // otherwise it is "".
        Date intvDate = dataEntity.getDate("intvdatetime");
        String groupDuration = dataEntity.getString("groupduration");
        if (!Objects.isNull(intvDate) && StringUtils.isNoneBlank(groupDuration)) {
            variableInfoMap.put("interviewtime", IntvDateUtil.msgIntvDate(intvDate,groupDuration));
        } else {
            variableInfoMap.put("interviewtime","");
        }
        // Data entities whose type lacks a video-address property get "" instead of a property
        // lookup.
        String intverVedioAddress = dataEntity.containsProperty("intvervedioaddress")  ? dataEntity.getString("intvervedioaddress") : "";
        String candateVedioAddress = dataEntity.containsProperty("candatevedioaddress") ? dataEntity.getString("candatevedioaddress") : "";

        // The interview method comes from the first round row of the parent's data and may be
        // null; the KEY_1040 checks below guard against that.
        DynamicObject interviewmethod = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry").get(0).getDynamicObject("interviewmethod");

        // The candidate message view is found through cached JSON whose msgPageId names it. A
        // missing cache entry or page id skips this view. For KEY_1040 the location is cleared in
        // the shared map, so the later views also see it empty.
        String appfileMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        if (HRStringUtils.isNotEmpty(appfileMsg)) {
            String appfileMsgPageId = JSON.parseObject(appfileMsg,
                            InterviewPageParamEntity.class)
                    .getMsgPageId();
            if(HRStringUtils.isNotEmpty(appfileMsgPageId)){
                IFormView appfileMsgView = parentView.getView(appfileMsgPageId);
                variableInfoMap.put("interviewvediolocation",StringUtils.isNotBlank(candateVedioAddress) ? candateVedioAddress : "");
                if(interviewmethod != null && interviewmethod.getLong("id") == TSIRMPreDataEnum.KEY_1040.getId()){
                    variableInfoMap.put("interviewlocation","");
                }
                CfgMessageService.updateVariable(appfileMsgView, variableInfoMap);
            }
        }

        // The interviewer view overwrites the video location with the interviewer address. Its own
        // KEY_1040 clearing affects only mailMap, so variableInfoMap keeps a location unless the
        // candidate branch already cleared it.
        String interviewMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        if (HRStringUtils.isNotEmpty(interviewMsg)) {
            String interviewMsgPageId = JSON.parseObject(interviewMsg,
                            InterviewPageParamEntity.class)
                    .getMsgPageId();
            if(HRStringUtils.isNotEmpty(interviewMsgPageId)){
                IFormView interviewMsgView = parentView.getView(interviewMsgPageId);
                variableInfoMap.put("interviewvediolocation",StringUtils.isNotBlank(intverVedioAddress) ? intverVedioAddress : "");
                // The preview table and candidate name use only the first cached candidate. With
                // no cached candidates, the view still gets the shared variables but no table,
                // name or first line.
                List<Long> appFileUsersIds = INSTANCE.getAppFileUsersIds(parentView);
                if(!appFileUsersIds.isEmpty()){
                    // The interviewer view's custom params get every current variable plus the
                    // method name; they feed the preview table builder together with that view's
                    // data entity.
                    Map<String, Object> mailMap = interviewMsgView.getFormShowParameter().getCustomParams();
                    mailMap.putAll(variableInfoMap);
                    if(interviewmethod != null){
                        String interviewMethodName = interviewmethod.getString("name");
                        mailMap.put("interviewmethod",interviewMethodName);
                        if(interviewmethod.getLong("id") == TSIRMPreDataEnum.KEY_1040.getId()){
                            mailMap.put("interviewlocation","");
                        }
                    }
                    Long appFileId = appFileUsersIds.get(0);
                    DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
                    variableInfoMap.put("interviewarrangelist",InterviewEmailHelper.assemblyOneInterviewerTable4Preview(appFile,mailMap,true,interviewMsgView.getModel().getDataEntity()));
                    variableInfoMap.put("interviewcandiname", appFile.getString("name"));

                    // 根据面试安排页面的公用参数设置变量
                    FormShowParameter formShowParameter = parentView.getFormShowParameter();
                    // The parent's status picks the first-line generator: EDIT uses the update
                    // variant and ADDNEW the arrange variant. Any other status adds no first line.
                    OperationStatus status = formShowParameter.getStatus();
                    if (OperationStatus.EDIT.equals(status)){
                        InterviewEmailHelper.getInstance().generateFirstLineForUpdateObj(variableInfoMap);
                    }
                    if(OperationStatus.ADDNEW.equals(status)){
                        InterviewEmailHelper.getInstance().generateFirstLineForArrangeObj(variableInfoMap);
                    }
                    variableInfoMap.put("interviewertemplate",true);
                }
                CfgMessageService.updateVariable(interviewMsgView, variableInfoMap);
            }
        }

        // The receiver view switches the video location back to the candidate address. Its preview
        // table comes from IntvMailCommonHelper with false and no data entity, replacing the
        // interviewer table. interviewcandiname and interviewertemplate from the previous branch
        // still stay in the map.
        String receiverMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.RECEIVER.getBaseDataId());
        if (HRStringUtils.isNotEmpty(receiverMsg)) {
            String receptionistMsgPageId = JSON.parseObject(receiverMsg,
                            InterviewPageParamEntity.class)
                    .getMsgPageId();
            if(HRStringUtils.isNotEmpty(receptionistMsgPageId)){
                IFormView receptionistMsgView = parentView.getView(receptionistMsgPageId);
                variableInfoMap.put("interviewvediolocation",StringUtils.isNotBlank(candateVedioAddress) ? candateVedioAddress : "");
                List<Long> appFileUsersIds = INSTANCE.getAppFileUsersIds(parentView);
                if(!appFileUsersIds.isEmpty()){
                    Map<String, Object> mailMap = receptionistMsgView.getFormShowParameter().getCustomParams();
                    mailMap.putAll(variableInfoMap);
                    if(interviewmethod != null){
                        String interviewMethodName = interviewmethod.getString("name");
                        mailMap.put("interviewmethod",interviewMethodName);
                        if(interviewmethod.getLong("id") == TSIRMPreDataEnum.KEY_1040.getId()){
                            mailMap.put("interviewlocation","");
                        }
                    }
                    Long appFileId = appFileUsersIds.get(0);
                    DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
                    variableInfoMap.put("interviewarrangelist",IntvMailCommonHelper.assemblyOneInterviewerTable4Preview(appFile,mailMap,false));
                }
                CfgMessageService.updateVariable(receptionistMsgView, variableInfoMap);
            }
        }
    }
}
