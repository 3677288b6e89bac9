/*
 * Drives an internal job-application home page. Opening sets the caption. Binding data embeds an
 * advert list in a panel and may show a modal notice, depending on a "STATE" value held in the
 * page cache. Closing that notice closes the home page. Four image controls open tabs of the
 * personal center. The button and the search box's enter key both open the advert list in a new
 * main tab, seeded with the search text.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsrbd.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

public class HomePageApplyPlugin extends HRDynamicFormBasePlugin implements SearchEnterListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        e.getFormShowParameter().setCaption(ResManager.loadKDString("我要应聘-首页", "HomePageApplyPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the controls registered here reach click() and search(); a new clickable control on
        // the form must be added to this list or its clicks are ignored.
        Search search = this.getView().getControl("searchap");
        search.addEnterListener(this);
        addClickListeners("imageap1", "imageap11", "imageap12", "buttonap", "imageap121");
    }

    @Override
    public void afterBindData(EventObject e) {
        // The list is shown inside the panel flexpanelap31 of this view rather than as a separate
        // page, so it is rebuilt every time data is bound.
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("tsirm_adverthomepage");
        lsp.setBillFormId("tsirm_advert_homepagenew");
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey("flexpanelap31");
        this.getView().showForm(lsp);

        this.showCertTips();
    }

    /**
     * 初始化时加载提示信息
     */
    private void showCertTips(){
        // The cache entry is read here but never written in this class. A null or empty value
        // shows no notice at all.
        String certState = getPageCache().get("STATE");
        if (ObjectUtils.isNotEmpty(certState)){
            FormShowParameter fsp = new FormShowParameter();
            // The returned text fills the %s placeholder of each message, so the user is told whom
            // to contact.
            String tip = CertService.getInstance().getCertTips();

            // Only "FALSE", "FAIL" and "C" set a tip and title. Any other non-empty state still
            // opens the modal, but without these two custom parameters.
            if("FALSE".equals(certState)){
                fsp.setCustomParam("tip",
                        String.format(ResManager.loadKDString(
                                "开通内部应聘服务失败，请联系管理员“%s”。", "HomePageApplyPlugin_1", "tsc-tsirm-formplugin", new Object[0]),
                                tip));
                fsp.setCustomParam("title",
                        ResManager.loadKDString(
                        "开通失败", "HomePageApplyPlugin_3", "tsc-tsirm-formplugin", new Object[0]));
            } else if ("FAIL".equals(certState)) {
                fsp.setCustomParam("tip",
                        String.format(ResManager.loadKDString(
                                "你的账号异常，无法执行该操作，请联系管理员“%s”。", "HomePageApplyPlugin_2", "tsc-tsirm-formplugin", new Object[0]),
                                tip));
                fsp.setCustomParam("title",
                        ResManager.loadKDString(
                        "操作失败", "HomePageApplyPlugin_4", "tsc-tsirm-formplugin", new Object[0]));
            } else if ("C".equals(certState)) {
                fsp.setCustomParam("tip",
                        String.format(ResManager.loadKDString(
                                "你暂时无法开通内部应聘服务，请联系管理员“%s”。", "HomePageApplyPlugin_5", "tsc-tsirm-formplugin", new Object[0]),
                                tip));
                fsp.setCustomParam("title",
                        ResManager.loadKDString(
                                "操作失败", "HomePageApplyPlugin_4", "tsc-tsirm-formplugin", new Object[0]));
            }
            fsp.setFormId("tsirm_cv_certtips");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            // The action id set here is the one closedCallBack compares against, so both strings
            // must stay equal for the page to close afterwards.
            fsp.setCloseCallBack(new CloseCallBack(this, "tsirm_cv_certtips"));
            this.getView().showForm(fsp);
        }
    }

    /**
     * 当提示弹框关闭时，关闭当前页面
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 【内部应聘】关闭提示弹窗后，关闭首页面
        if ("tsirm_cv_certtips".equals(actionId)) {
            this.getView().close();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // imageap1 and imageap12 both open the resume tab. The other keys each map to one tab, or
        // to the list page for buttonap.
        if (!"imageap1".equals(key) && !"imageap12".equals(key)) {
            if ("imageap11".equals(key)) {
                // The page id is derived from the tab key, the app, the personal center form and
                // this view's root page id, so each tab gets its own id under the same root.
                String pageId = PageUtils.getPageId("tabpageap1", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
                FormShowUtils.showPersonalCenter("tabpageap1", pageId, null, this.getView());
            } else if ("imageap121".equals(key)) {
                String pageId = PageUtils.getPageId("tab_favoriteadvert", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
                FormShowUtils.showPersonalCenter("tab_favoriteadvert", pageId, null, this.getView());
            } else if ("buttonap".equals(key)) {
                this.openPage();
                return;
            }
        } else {
            String pageId = PageUtils.getPageId("tab_resume", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tab_resume", pageId, null, this.getView());
        }

    }

    private void openPage() {
        // The current search text is passed as firstOpenKey, so an empty search box still opens
        // the full list.
        Search control = (Search)this.getControl("searchap");
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("tsirm_openadvertnew");
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setCustomParam("firstOpenKey", control.getSearchKey());
        this.getView().showForm(lsp);
    }

    /**
     * Pressing enter in the search box does exactly what the button does.
     */
    public void search(SearchEnterEvent searchEnterEvent) {
        this.openPage();
    }
}
