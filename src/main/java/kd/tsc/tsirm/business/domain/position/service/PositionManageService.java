package kd.tsc.tsirm.business.domain.position.service;

import java.util.HashMap;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;

/**
 * 职位管理信息：职位表单内嵌的管理信息页（招聘流程、招聘负责人）的打开、联动与回写
 */
public class PositionManageService {

    /** Fields of the management page written back onto the position. */
    private static final String[] MANAGE_FIELDS = {"recruproc", "authorizer"};

    private static final PositionManageService INSTANCE = new PositionManageService();

    private PositionManageService() {
    }

    public static PositionManageService getInstance() {
        return INSTANCE;
    }

    /** A position without a recruitment category gets the default one. */
    public void setDefaultRecCategory(IFormView view) {
        if (view.getModel().getValue("reccategory") == null) {
            view.getModel().setValue("reccategory", AdvertBusinessHelper.RECRUIT_CATEGORY_ID);
        }
    }

    /** A new recruitment scene brings its enabled recruitment process onto the management page (none: cleared). */
    public void recCategoryChanged(Long recCategoryId, Long recruSceneId, IFormView manageView, IDataModel positionModel) {
        DynamicObject process = null;
        if (recruSceneId != null) {
            process = BusinessDataServiceHelper.loadSingle("tsrbd_rqmtproc", "id",
                new QFilter("recruscene", "=", recruSceneId).and(new QFilter("enable", "=", "1")).toArray());
        }
        manageView.getModel().setValue("recruproc", process == null ? null : process.getLong("id"));
    }

    /** Copies the saved management information onto its position. */
    public void setPositionManageToPosition(Long positionId) {
        DynamicObject manage = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        DynamicObject position = PositionDataHelper.getPositionObjByPositionId(positionId);
        if (manage == null || position == null) {
            return;
        }
        for (String field : MANAGE_FIELDS) {
            position.set(field, manage.get(field));
        }
        SaveServiceHelper.save(new DynamicObject[]{position});
    }

    /** Opens an existing management page into the panel. */
    public void openPositionManagePage(String formId, String panelKey, IFormView view, BillOperationStatus billStatus,
        OperationStatus status, Long pkId, HashMap<String, Object> params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setBillStatus(billStatus);
        parameter.setStatus(status);
        parameter.setPkId(pkId);
        show(formId, panelKey, view, parameter, params);
    }

    /** Opens a new management page into the panel. */
    public void openPositionManagePage(String formId, String panelKey, IFormView view, HashMap<String, Object> params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.ADDNEW);
        show(formId, panelKey, view, parameter, params);
    }

    /** The shown page's id is kept in the parent's page cache under the form id, where the position plugins look for it. */
    private void show(String formId, String panelKey, IFormView view, BillShowParameter parameter, HashMap<String, Object> params) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(panelKey);
        params.forEach(parameter::setCustomParam);
        view.showForm(parameter);
        view.getPageCache().put(formId, parameter.getPageId());
    }
}
