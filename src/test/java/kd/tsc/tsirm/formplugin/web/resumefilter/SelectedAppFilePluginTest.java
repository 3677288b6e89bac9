/*
 * Walks the selected-candidates panel inside the filter recommend form. Adding opens the candidate
 * picker capped at 200 selections. Confirming picked files updates the count label and pushes the
 * count and a JSON list of the candidates into the message template form. The view-all dialog and
 * the delete button each lower the count again.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;

class SelectedAppFilePluginTest {

    @Test
    void candidatesAddedViewedAndDeletedAreCountedAndTheNoticeListsTheAdded() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(10);
        runner.exec("open tsirm_filterrecommend status=ADDNEW appFileIdList=[301]");
        runner.exec("child tsirm_selectedappfile");
        assertTrue(runner.exec("click btn_add").contains("tsirm_selectedappfile | showForm tsirm_appfilelistf7"
            + " billFormId=tsirm_appfile_view showType=Modal status=ADDNEW caption=添加候选人 params={maxSelectNumber=200}"));
        runner.exec("child tsirm_appfilelistf7");
        runner.exec("select 301 302");

        // After confirming, the label counts the two picked files.
        assertTrue(runner.exec("click btnok").contains("tsirm_selectedappfile | setText selectlabel: 已选候选人(共2人)"));
        // The template form's show parameter carries the count as an Integer and the candidate
        // list as a JSON string.
        FormShowParameter template = Host.lastShown("tsirm_cfgmsgintegrate");
        assertEquals(2, (Integer) template.getCustomParam("filterrsmcount"));
        assertTrue(template.<String>getCustomParam("filterrsmlist").contains("\"name\":\"Liu Yang\""));

        runner.exec("click labelap");
        runner.exec("child tsirm_viewallappfile");
        // The view-all dialog returns [302] and the count drops to one, so the returned list is
        // taken as the files left.
        assertTrue(runner.exec("close \"[302]\"").contains("tsirm_selectedappfile | setText selectlabel: 已选候选人(共1人)"));
        runner.exec("row entryentity 0");
        // Deleting the selected row 0 removes the last file, leaving a count of zero.
        assertTrue(runner.exec("click deleteap").contains("tsirm_selectedappfile | setText selectlabel: 已选候选人(共0人)"));
    }
}
