/*
 * Shows a standard resume's delivery records in a read-only grid and opens a clicked record's
 * details in a side drawer. The resume id comes from the "id" custom parameter; the grid is filled
 * when the form is created and refilled when the "ismerge" field changes. A click on a grid
 * hyperlink first checks view permission and resume status. It then caches the clicked row as JSON
 * in the page cache and runs the "viewbutton" operation. afterDoOperation reads that cache back
 * and opens the detail form only if the operation succeeded, so the click and the operation must
 * happen in that order.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 投递记录表
 */
public class DeliveryRecordListPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    /**
     * 投递记录分录
     */
    private static final String KEY_ENTRY_ENTITY = "entryentity";

    /**
     * 查看简历
     */
    private static final String KEY_VIEW_RESUME = "viewresume";

    /**
     * 投递记录
     */
    private static final String KEY_DELIVERY = "rdelivery";

    /**
     * 是否关联查询
     */
    public static final String KEY_IS_MERGE = "ismerge";

    /**
     * 查看按钮
     */
    private static final String BUTTON_VIEW = "viewbutton";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listening on the grid is what routes its hyperlink clicks to hyperLinkClick below.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the "ismerge" field reloads the grid; other property changes are ignored.
        if (KEY_IS_MERGE.equals(e.getProperty().getName())) {
            Boolean merge = (Boolean) this.getModel().getValue(KEY_IS_MERGE);
            Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            // When merged, the "id" of each object from getMidStdRsmIds is collected and passed as
            // mergeIds along with the main id; otherwise mergeIds is null.
            if (merge) {
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                this.entryDataInit(stdRsmId, stdRsmIds);
            } else {
                this.entryDataInit(stdRsmId, null);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        // On first load mergeIds is null, so the grid starts with the unmerged list.
        this.entryDataInit(Long.valueOf(stdRsmId.toString()), null);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {

        IFormView view = this.getView();

        FormShowParameter parameter = this.getView().getFormShowParameter();

        // 入口的数据状态
        String dataStatus = (String) parameter.getCustomParam("datastatus");

        Long stdRsmId = (Long) parameter.getCustomParam("id");

        // 判断标准人才库数据可见性
        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);
        // Without view permission the error is shown on the parent view and the handler returns
        // before any row is read or cached.
        if (!hasStdRsmViewPermission) {
            this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "DeliveryRecordListPlugin_0", "tsc-tsirm-formplugin"));
            // Sends the parent view's pending actions, which include the notification queued just
            // above.
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }

        // 实时判断标准人才库状态以确定详情界面是否允许点击
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        // A non-empty message from the status check means the detail may not be opened, so the
        // page is closed and nothing is cached.
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }

        // 查看简历
        if (HRStringUtils.equals(KEY_VIEW_RESUME, event.getFieldName())) {
            int rowIndex = event.getRowIndex();
            IEntryOperate entryOperate = this.getModel();
            DynamicObject entity = entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, rowIndex);
            // The row is stored as JSON because the detail form is opened later, in
            // afterDoOperation, which has no access to this event.
            this.getView().getPageCache().put("currentClickRowData", SerializationUtils.toJsonString(entity));
            // Running the operation here rather than opening the form directly lets its result
            // decide whether the detail opens.
            this.getView().invokeOperation(BUTTON_VIEW);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A failed operation opens nothing, even though the row is already cached.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 打开点击行的投递详情
            if (BUTTON_VIEW.equals(operateKey) && !HRStringUtils.isBlank(this.getPageCache().get("currentClickRowData"))) {
                JSONObject jsonObject = SerializationUtils.fromJsonString(this.getPageCache().get("currentClickRowData"), JSONObject.class);
                this.showDeliveryDetail(jsonObject);
            }
        }
    }


    /**
     * @param jsonObject 点击行的分录数据
     */
    private void showDeliveryDetail(JSONObject jsonObject) {

        // The row's "rdelivery" value is read as a nested object, and its "id" becomes the detail
        // form's "id" parameter.
        JSONObject rDelivery = jsonObject.getJSONObject(KEY_DELIVERY);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_rdeliverydetails");
        formShowParameter.getOpenStyle().setPlaceholder(false);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("60%");
        formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // The detail opens as a drawer taking 60% of the width, floating from the right centre.
        formShowParameter.getOpenStyle().setShowType(ShowType.PageDrawer);
        formShowParameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);

        formShowParameter.setCustomParam("id", rDelivery.getLong("id"));

        String msg = ResManager.loadKDString("简历", "DeliveryRecordListPlugin_0", "tsc-tsrbs-formplugin");
        // The title joins the row's "name" with the localized word for resume, e.g. "Zhang"
        // becomes "Zhang简历" under the default text.
        formShowParameter.setCaption(jsonObject.getString("name") + msg);
        formShowParameter.setShowTitle(true);
        this.getView().showForm(formShowParameter);
    }


    private void entryDataInit(Long mainStdRsmId, List<Long> mergeIds) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are removed first, so toggling "ismerge" replaces the list instead of
        // appending to it.
        model.deleteEntryData(KEY_ENTRY_ENTITY);
        // Rows are created between beginInit and endInit so that filling the grid counts as data
        // setup, not as user edits.
        model.beginInit();
        // 1.2 查询数据
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(mainStdRsmId, mergeIds);
        // 1.3 Entity属性赋值
        model.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, tableValueSetter);
        model.endInit();
        // The grid is refreshed explicitly so the rows created during init appear; it is then
        // disabled so the records cannot be edited.
        this.getView().updateView(KEY_ENTRY_ENTITY);
        // 1.4 界面控制
        this.getView().setEnable(Boolean.FALSE, KEY_ENTRY_ENTITY);
    }
}
