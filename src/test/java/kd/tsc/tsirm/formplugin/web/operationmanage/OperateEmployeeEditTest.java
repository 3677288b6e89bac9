/*
 * Tests the operations-team member page tsirm_operateemployee as the recruiter from
 * AppFileListTest.recruiter(), who is user 10. custommodify writes a tsc_mutex row naming the
 * entity, record 1, the operation and the user. The members are edited in the embedded
 * tsirm_selectedemployee form through the employee selector. customsave or cancel removes the
 * lock. Steps act on the current form, so child and parent moves must bracket the selector before
 * customsave.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class OperateEmployeeEditTest {

    @Test
    void editingTakesTheLockAndSavingStoresTheMembersChosenInTheEmbeddedForm() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        List<String> open = runner.exec("open tsirm_operateemployee");
        // The embedded list opens in view mode, seeded with stored member 101.
        assertTrue(open.contains("tsirm_selectedemployee | open tsirm_selectedemployee showType=InContainer status=VIEW "
            + "target=advconchildpanelap params={addHrEmployee=[101]}"), open.toString());

        runner.exec("op custommodify");
        assertTrue(runner.exec("dump tsc_mutex").get(0)
            .startsWith("{entity=tsirm_operateemployee, dataid=1, operation=custommodify, user=10(张招聘)"));
        // This child, click, child, select and OK sequence picks 102 and 103 in the selector,
        // whose callback hands them to the embedded form.
        runner.exec("child tsirm_selectedemployee");
        runner.exec("click addemployee");
        runner.exec("child");
        runner.exec("select 102 103");
        runner.exec("click btnok");
        runner.exec("parent");
        List<String> saved = runner.exec("op customsave");

        assertEquals("tsirm_operateemployee | success: 保存成功", saved.get(saved.size() - 1));
        // Saving replaces 101 with the selected 102 and 103 and deletes the lock row.
        assertEquals("[102,103]", Store.find("tsirm_operateemployee", 1L).getString("employees"));
        assertTrue(Store.rows("tsc_mutex").isEmpty());
    }

    @Test
    void anotherUserCannotEditWhileTheLockIsHeldAndCancelReleasesIt() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_operateemployee");
        runner.exec("op custommodify");
        runner.exec("user 13");
        runner.exec("open tsirm_operateemployee");

        assertEquals(List.of("tsirm_operateemployee | tip: 张招聘正在PC端编辑该记录，请稍后再试或联系系统管理员。",
            "tsirm_operateemployee | operation custommodify cancelled"), runner.exec("op custommodify"));
        runner.exec("close");
        // Closing the other user's page leaves the lock in place; the holder's cancel is what
        // removes it.
        assertEquals(1, Store.rows("tsc_mutex").size());
        runner.exec("user 10");
        runner.exec("op cancel");
        assertTrue(Store.rows("tsc_mutex").isEmpty());
    }
}
