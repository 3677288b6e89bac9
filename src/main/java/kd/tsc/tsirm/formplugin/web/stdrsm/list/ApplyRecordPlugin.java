/*
 * Lists a candidate's application records in an entry grid and opens the linked position or
 * application file. Records are loaded for the main resume id from the "id" parameter, either
 * alone or together with the resumes merged into it. A non-empty "parent" parameter always
 * includes the merged ids and hides the ismerge and checkappfile controls; otherwise the ismerge
 * checkbox decides. entryDataInit rebuilds the grid each time by clearing it and batch-adding
 * rows. A hyperlink click first checks view permission and resume status, then opens the position
 * view or the application file in a new main tab, the position only with position permission.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 申请记录插件
 * */
public class ApplyRecordPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener{

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        //获取主候选人id参数
        Object stdRsmIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // The id may arrive as any type, so it is parsed from its text; a missing id gives null.
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        Object parentPageId = this.getView().getFormShowParameter().getCustomParam("parent");
        // Any non-empty parent parameter shows merged records at once, and there is then no
        // checkbox to switch them off.
        if (!HRObjectUtils.isEmpty(parentPageId)) {
            DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
            // Each returned object contributes its "id" field; an empty array yields an empty list
            // rather than null.
            List<Long> stdRsmIds= Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            //初始化单据体数据
            entryDataInit(stdRsmId, stdRsmIds);
            //底部合并复选框不展示
            this.getView().setVisible(Boolean.FALSE, "ismerge");
            this.getView().setVisible(Boolean.FALSE, "checkappfile");
        } else {
            //初始化单据体数据
            entryDataInit(stdRsmId, null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Only a change of ismerge rebuilds the grid; other fields are ignored here.
        if ("ismerge".equals(evt.getProperty().getName())) {
            //改变单据体数据
            //获取合并复选框状态
            Boolean merge = (Boolean) this.getModel().getValue("ismerge");
            //获取主候选人id参数
            Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            // Checked loads the merged resumes' records too; unchecked passes null so only the
            // main resume's records are shown.
            if (merge) {
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds= Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                entryDataInit(stdRsmId, stdRsmIds);
            } else {
                entryDataInit(stdRsmId, null);
            }
        }
    }

    /**
     * 初始化单据体数据
     * @param mainStdRsmId：主候选人id
     * @param mergeIds：合并候选人id
     */
    private void entryDataInit(Long mainStdRsmId, List<Long> mergeIds) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are deleted first, so switching the merge mode replaces the rows instead
        // of appending to them.
        model.deleteEntryData("entryentity");
        // Rows are added between beginInit and endInit as loaded data rather than row-by-row
        // edits, and updateView then redraws the grid once.
        model.beginInit();
        //查询设置候选人申请记录单据体数据
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(mainStdRsmId, mergeIds);
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        IFormView view = this.getView();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");

        Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");

        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance()
                .queryStdRsmViewPermission(stdRsmId);
        // The error is shown on the parent view, and that view's actions are sent explicitly with
        // this response.
        if (!hasStdRsmViewPermission) {
            this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "ApplyRecordPlugin_0", "tsc-tsirm-formplugin"));
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }

        // Validation uses the datastatus show parameter; a non-empty message blocks both links,
        // and PageUtils shows it and closes this page.
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);

        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }

        //获取超链接字段名称
        String fieldName = evt.getFieldName();
        //获取单元格的行数
        int rowIndex = evt.getRowIndex();
        IEntryOperate entryOperate = this.getModel();
        // The clicked row is read from the model by its index; positionid is read for every link,
        // even when only the file is opened.
        DynamicObject rowEntity = entryOperate.getEntryRowEntity("entryentity", rowIndex);
        Long positionId = rowEntity.getLong("positionid");
        //判断是否为岗位超链接
        if (HRStringUtils.equals("applyposition", fieldName)) {
            openPositionPageByPermissions(positionId);
        }
        if (HRStringUtils.equals("checkappfile", fieldName)) {
            Long appFileId = rowEntity.getLong("appfileid");
            openAppFilePageByPermissions(appFileId);
        }
    }

    /**
     * Opens the application file for appFileId in EDIT status in a new main-page tab; unlike the
     * position link, no further permission check is made here.
     */
    private void openAppFilePageByPermissions(Long appFileId) {
        //初始化参数
        BillShowParameter billShowParameter = new BillShowParameter();
        //设置标识
        billShowParameter.setFormId("tsirm_appfile_viewm");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(appFileId);
        billShowParameter.setStatus(OperationStatus.EDIT);
        // The page id is computed from the file id, app, form and root page rather than left to
        // the platform.
        billShowParameter.setPageId(
                PageUtils.getPageId(appFileId.toString(), this.getView().getFormShowParameter().getAppId(),
                        "tsirm_appfile_viewm", this.getView().getFormShowParameter().getRootPageId()));
        getView().showForm(billShowParameter);
    }

    /**
     * The position opens only with hasPositionPerm; without it the error goes to the parent view,
     * or nothing happens when there is no parent.
     */
    private void openPositionPageByPermissions(Long positionId) {
        boolean haveAuthority = PositionMService.hasPositionPerm(positionId);
        if (!haveAuthority) {
            IFormView parentView = this.getView().getParentView();
            if (null == parentView) {
                return;
            }
            parentView.showErrorNotification(ResManager.loadKDString("您暂无该职位的查看权限，可联系职位负责人",
                    "ApplyRecordPlugin_2", "tsc-tsirm-formplugin"));
            this.getView().sendFormAction(parentView);
            return;
        }
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_position_view");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setPkId(positionId);
        baseShowParameter.setPageId(
                PageUtils.getPageId(positionId.toString(), this.getView().getFormShowParameter().getAppId(),
                        "tsirm_position_view", this.getView().getFormShowParameter().getRootPageId()));
        // The position is opened in VIEW status, read-only, whereas the application file opens in
        // EDIT.
        baseShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(baseShowParameter);
    }
}
