/*
 * Maintains a set of selected application files (candidates) in a sub-form. The ids are kept
 * through SelectedAppFileService against this view. A label shows the count, a "view all" link
 * appears only above ten entries, and an add button opens an F7 list in which at most 200 rows can
 * be selected. Each close callback sends the returned ids back to the service and then runs a
 * refresh. Additions also write a JSON table of the chosen candidates into the show parameter of
 * the parent's message-template view.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * 选中的投递档案界面
 */
public class SelectedAppFilePlugin extends HRDynamicFormBasePlugin {
    /**
     * Holds the selection state per view. Every read and write in this plugin passes getView() so
     * that it reaches this form's own data.
     */
    private SelectedAppFileService selectedAppFileService = SelectedAppFileService.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label label = (Label) this.getControl("labelap");
        label.addClickListener(this);
        Button btnAdd = (Button) this.getControl("btn_add");
        btnAdd.addClickListener(this);
        Button btnDelete = (Button) this.getControl("deleteap");
        btnDelete.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Initialisation must come first so that the id list read next, and the count in the
        // label, reflect it. A null list is treated as zero entries, which hides the view-all
        // link.
        this.selectedAppFileService.initAppFileInfo(this.getView());
        List<Long> selectedAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(this.getView());
        this.setViewBtnVisible(selectedAppFileIds != null? selectedAppFileIds.size() : 0);
        this.updateSelectAppFileNumberLabel();
    }


    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Control control = (Control) eventObject.getSource();
        switch (control.getKey()) {
            case "labelap":
                this.showViewSelectedAppFilePage();
                break;
            case "btn_add":
                this.showAddAppFileF7Page();
                break;
            case "deleteap":
                // Deletion goes entirely through the service. No refresh and no label update is
                // made here.
                this.selectedAppFileService.deleteAppFiles(this.getView());
                break;
            default: break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Empty return data, for example when a dialog is closed without a choice, skips both
        // branches and also skips the refresh.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        // 查看全部投递档案页面的数据回传
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "viewAllappFilePage")) {
            // The view-all dialog hands back the id list already as a string, which is passed on
            // unchanged.
            String appFileIdStr = (String) returnData;
            this.selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
        }
        //添加投递档案页面的数据回传
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "addAppFilePage")) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            List<Long> appFileIds = new ArrayList<>(listSelectedRows.size());
            for (ListSelectedRow selectRow : listSelectedRows) {
                // Each selected row's primary key is cast straight to Long, so the F7 list's keys
                // must be Long values.
                appFileIds.add((Long) selectRow.getPrimaryKeyValue());
            }

            // The candidate table is written into the message-template view of the parent.
            // filterrsmcount is the number of files returned by the query, which can differ from
            // the number of ids chosen.
            IFormView msgTplView = CfgMessageService.getMsgTplView(this.getView().getParentView());
            DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
            List<Map<String, Object>> dataList = new ArrayList<>(appFileInfos.length);
            for (DynamicObject appFileInfo : appFileInfos) {
                DynamicObject candidate = appFileInfo.getDynamicObject("appres");
                // Builds one table row from the candidate resume and position of the application
                // file, with null as the third argument.
                Map<String, Object> tableDataMap = ResumerFilterBiz.init().setCandidateMap(candidate,appFileInfo.getDynamicObject("position"),null);
                dataList.add(tableDataMap);
            }
            String tableDataStr = JSON.toJSONString(dataList);
            msgTplView.getFormShowParameter().setCustomParam("filterrsmlist", tableDataStr);
            msgTplView.getFormShowParameter().setCustomParam("filterrsmcount", dataList.size());
            // The show parameter of the template view is cached again after its two custom
            // parameters are set, so that the view keeps the updated values.
            msgTplView.cacheFormShowParameter();
            // The chosen ids are serialised into the same JSON string form that the view-all
            // branch receives, before being passed to the service.
            String appFileIdStr = SerializationUtils.toJsonString(appFileIds);
            this.selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
        }
        this.getView().invokeOperation("refresh");
    }



    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
    }

    /**
     * 更新已选候选人的文本
     */
    private void updateSelectAppFileNumberLabel() {
        Label label = (Label) this.getView().getControl("selectlabel");
        // The count comes from the service each time rather than from a field, so it matches the
        // ids currently held for this view.
        int size = this.selectedAppFileService.getSelectedAppFileIds(this.getView()).size();
        String text = ResManager.loadKDString("已选候选人(共{0}人)", "SelectedAppFilePlugin_3", "tsc-tsirm-formplugin", size);
        label.setText(text);
    }


    public void setViewBtnVisible(int size) {
        // The link is shown only for more than ten entries. For example, 11 makes it visible and
        // exactly 10 hides it.
        Boolean showViewBtnFlag = (size) > 10 ? true : false;
        this.getView().setVisible(showViewBtnFlag, "labelap");
    }



    /**
     * 显示查看选中投递档案的页面
     */
    private void showViewSelectedAppFilePage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_viewallappfile");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The dialog receives the ids as a single string. Its close callback "viewAllappFilePage"
        // returns the possibly changed list to closedCallBack.
        formShowParameter.setCustomParam("appFileIds", this.selectedAppFileService.getSelectedAppFileIdListStr(this.getView()));
        CloseCallBack closeCallBack = new CloseCallBack(this, "viewAllappFilePage");
        formShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(formShowParameter);
    }


    /**
     * 显示选择候选人的F7界面
     */
    private void showAddAppFileF7Page() {
        ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsirm_appfile_view", "tsirm_appfilelistf7", this.getAddAppfileCaptureMultiLanguage(), true, false, true);
        CloseCallBack closeCallBack = new CloseCallBack(this, "addAppFilePage");
        listShowParameter.setCloseCallBack(closeCallBack);
        // The rows already selected are passed to the F7 list so that they open as checked, and
        // the returned collection then stands for the full new selection.
        Long[] selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(this.getView()).toArray(new Long[0]);
        listShowParameter.setSelectedRows(selectAppFileIds);

        String formId = this.getView().getParentView().getFormShowParameter().getFormId();
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        // The list filter depends on the parent form. Under "tsirm_messagepush", the push-message
        // filter is applied; under any other parent, only files that are still in process are
        // listed.
        if (formId.equals("tsirm_messagepush")) {
            selectF7Filter.setFilter(AppFileListHelper.getPushMessageQFilter());
        } else {
            selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        }
        listShowParameter.setListFilterParameter(selectF7Filter);

        // The F7 list receives 200 as the maxSelectNumber parameter, an upper limit on how many
        // rows it lets the user select.
        listShowParameter.setCustomParam("maxSelectNumber", 200);
        this.getView().showForm(listShowParameter);
    }

    /**
     * 添加候选人多语言
     */
    private String getAddAppfileCaptureMultiLanguage(){
       return ResManager.loadKDString("添加候选人", "SelectedAppFilePlugin_0", "tsc-tsirm-formplugin");
    }
}
