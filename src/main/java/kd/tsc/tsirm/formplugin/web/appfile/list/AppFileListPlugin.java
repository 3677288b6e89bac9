/*
 * Handles two clicks on a candidate list. Closing the tip hides its panel and records in an app
 * cache, keyed by the current global session id, that the tip was closed. The other click opens
 * the unallocated resume list in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class AppFileListPlugin extends AbstractFormPlugin {

    private static final String KEY_TIPFLEXPANEL = "tipflexpanel";
    private static final String APP_CACHE_KEY = "tsirm_rsm_unallocated";


    @Override
    public void registerListener(EventObject evt) {
        this.addClickListeners("lookuarsm", "tipclose");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if ("tipclose".equals(key)) {

            this.getView().setVisible(Boolean.FALSE, KEY_TIPFLEXPANEL);
            // 记录当前会话已关闭提示
            ListView listView = (ListView) getView();

            // The cache name joins a fixed prefix with the list's bill form id, so each bill form
            // keeps its own closed flags.
            IAppCache appCache = AppCache.get(APP_CACHE_KEY + listView.getBillFormId());
            String globalSessionId = RequestContext.get().getGlobalSessionId();
            appCache.put(globalSessionId, Boolean.TRUE);

        } else if ("lookuarsm".equals(key)) {

             showUnAllocateRsmListPage();
        }

    }

    private void showUnAllocateRsmListPage() {

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("tsirm_rsm_unallocated");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);//主页面打开（非弹出框）
        getView().showForm(listShowParameter);
    }

}
