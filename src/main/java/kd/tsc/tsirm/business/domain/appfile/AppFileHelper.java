package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 应聘档案帮助类.
 */
public class AppFileHelper {

    /** Opens the position's view page in a new tab, one page per position. */
    public static void showPositionFormView(long positionId, IFormView view) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_position_view");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPkId(positionId);
        parameter.setPageId(PageUtils.getPageId(String.valueOf(positionId), "tsirm", "tsirm_position_view",
            view.getFormShowParameter().getRootPageId()));
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }

    /** A candidate may deliver again once the application file has left the process (status A). */
    public static boolean isCanDeliveryAppFile(DynamicObject appFile) {
        DynamicObject stored = appFile == null ? null
            : QueryServiceHelper.queryOne("tsirm_appfile", "id,filestatus", new QFilter("id", "=", appFile.getPkValue()).toArray());
        return stored == null || !"A".equals(stored.getString("filestatus"));
    }
}
