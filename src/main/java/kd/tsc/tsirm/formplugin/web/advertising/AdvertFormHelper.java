/*
 * Opens advert-related pages from a given view: the advert detail form and the application bill
 * form, each in a new main tab, the position form, and an embedded list of an advert's application
 * bills. The shorter overloads fill in view status, no parameters and no callback, then delegate
 * to the longest one. A single instance is shared through a lazily loaded holder class. Page ids
 * combine the calling view's page id, a fixed form segment and the primary key, so the same view
 * opening the same record twice produces the same page id.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

import org.apache.commons.collections.MapUtils;

public class AdvertFormHelper {

    /**
     * The holder class loads on the first call, so INSTANCE is created once, lazily, and class
     * initialization makes that creation thread-safe.
     */
    public static AdvertFormHelper getInstance() {
        return AdvertFormHelper.AdvertFormHelperHolder.INSTANCE;
    }


    public void openAdvertDetailPage(IFormView view, Long primaryKeyValue) {
        this.openAdvertDetailPage(view, primaryKeyValue, null, OperationStatus.VIEW);
    }

    public void openAdvertDetailPage(IFormView view, Long primaryKeyValue, Map<String, Object> param, OperationStatus status) {
        this.openAdvertDetailPage(view, primaryKeyValue, param, status, null);
    }

    public void openAdvertDetailPage(IFormView view, Long primaryKeyValue, Map<String, Object> param, OperationStatus status, CloseCallBack closeCallBack) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_advertdetailex");
        //显示在主页面的tab标签页里
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);
        showParameter.setPkId(primaryKeyValue);
        // A null or empty parameter map and a null callback are left unset rather than applied.
        if (MapUtils.isNotEmpty(param)) {
            showParameter.setCustomParams(param);
        }
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }
        String prefix = ResManager.loadKDString("广告", "AdvertFormHelper_0", "tsc-tsirm-formplugin");
        // The caption needs the advert's fullname, so the advert is loaded by id before the page
        // opens. The caption is the localized prefix, a dash and that name.
        DynamicObject advert = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(primaryKeyValue);
        showParameter.setCaption(prefix + "-" + advert.getString("fullname"));
        // For example, caller page id P and key 42 give P + "tsirm_advertdetailex" + "42".
        showParameter.setPageId(view.getPageId() + "tsirm_advertdetailex" + primaryKeyValue);
        view.showForm(showParameter);

    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status, CloseCallBack closeCallBack) {
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, status, closeCallBack, null);
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status, CloseCallBack closeCallBack, Map<String, Object> customParam) {

        // Unlike the detail page, the caption is a fixed localized title, and no record is loaded
        // before opening.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_advertbill");
        //显示在主页面的tab标签页里
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);
        showParameter.setPkId(primaryKeyValue);
        String name = ResManager.loadKDString("广告申请单", "AdvertFormHelper_1", "tsc-tsirm-formplugin");
        showParameter.setCaption(name);
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }
        if (null != customParam && !customParam.isEmpty()) {
            showParameter.setCustomParams(customParam);
        }
        // The page id combines the caller's page id, the fixed segment tsirm_advertbilltpl and the
        // bill id.
        showParameter.setPageId(view.getPageId() + "tsirm_advertbilltpl" + primaryKeyValue);
        view.showForm(showParameter);
    }

    /**
     * 打开广告申请单详情页
     */
    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status) {
        // Opens with no close callback and no custom parameters.
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, status, null);
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue) {
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, OperationStatus.VIEW);
    }

    public void openPositionDetailPage(IFormView view, DynamicObject advert) {
        // The advert must carry a loaded position reference; its id selects the position form that
        // AppFileHelper shows.
        DynamicObject position = advert.getDynamicObject("position");
        AppFileHelper.showPositionFormView(position.getLong("id"), view);
    }

    private static class AdvertFormHelperHolder {
        private static final AdvertFormHelper INSTANCE = new AdvertFormHelper();
    }

    /**
     * 根据广告ID，打开该广告关联的所有申请单列表界面
     *
     * @param formView 广告表单页面
     * @param advertId 广告Id
     */
    public void openAdvApprovalCardList(IFormView formView, Object advertId) {
        // The generic list form shows the approval tab bill inside the calling form's container
        // tabadvertaudit and receives the advert id as the custom parameter advertId.
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setFormId("bos_list");
        formShowParameter.setBillFormId("tsirm_advapprovaltab");
        formShowParameter.getOpenStyle().setTargetKey("tabadvertaudit");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParam("advertId", advertId);
        // The embedded list's page id is stored in the caller's page cache under the container
        // key, so other code on that form can locate the list later.
        formView.getPageCache().put("tabadvertaudit", formShowParameter.getPageId());
        formView.showForm(formShowParameter);
    }
}
