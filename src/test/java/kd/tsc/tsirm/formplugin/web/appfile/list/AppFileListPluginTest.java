/*
 * Tests the list form tsirm_appfilelist. Closing its tip stores a flag in AppCache under the
 * session id, in a region whose name joins tsirm_rsm_unallocated with tsirm_appfile. The look
 * button opens the unallocated list in a new tab.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;

class AppFileListPluginTest {

    @Test
    void closingTheTipHidesItForThisFormAndSession() throws IOException {
        Runner runner = new Runner();
        runner.exec("open tsirm_appfilelist");

        assertTrue(runner.exec("click tipclose").contains("tsirm_appfilelist | setVisible false: tipflexpanel"));
        String session = RequestContext.get().getGlobalSessionId();
        // The flag sits in the joined region name. The bare tsirm_rsm_unallocated region stays
        // empty for the same session, so the flag belongs to this form only.
        assertEquals(Boolean.TRUE, AppCache.get("tsirm_rsm_unallocatedtsirm_appfile").get(session, Boolean.class));
        assertEquals(null, AppCache.get("tsirm_rsm_unallocated").get(session, Boolean.class));
    }

    @Test
    void lookShowsTheUnallocatedListInANewTab() throws IOException {
        Runner runner = new Runner();
        runner.exec("open tsirm_appfilelist");
        runner.exec("click lookuarsm");

        // Host.lastShown gives the show parameter of the last form shown, which here is a list
        // parameter.
        ListShowParameter shown = (ListShowParameter) Host.lastShown();
        assertEquals("bos_list", shown.getFormId());
        assertEquals("tsirm_rsm_unallocated", shown.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}
