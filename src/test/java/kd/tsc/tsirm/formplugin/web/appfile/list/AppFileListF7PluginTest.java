/*
 * Tests the candidate picker tsirm_appfilelistf7. Rows selected in the list are mirrored as cards
 * in the customcontrolap side panel, and removing a card unselects its row. btnok returns the
 * selection to the parent only when it fits maxSelectNumber and is not empty. Each listtype keeps
 * its own selection, and the menu and range rights decide which list types are offered.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class AppFileListF7PluginTest {

    @Test
    void theChoiceMirroredInTheSidePanelGoesBackWithinTheLimit() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        // Allows at most two candidates, so the three selected below are refused at btnok.
        List<String> open = runner.exec("open tsirm_appfilelistf7 maxSelectNumber=2");
        assertTrue(open.contains("tsirm_appfilelistf7 | setComboItems listtype: [0(全部候选人), 1(我交付的候选人)]"), open.toString());
        // The expired file (9005) is not offered.
        assertEquals(List.of("9001", "9002", "9003", "9004", "9006"), runner.exec("rows").stream().map(row -> row.split(":")[0]).toList());

        // Each selection is sent to the panel through addItems. A file without its own photo gets
        // the default person image path.
        assertEquals(List.of("tsirm_appfilelistf7 | select [9001, 9002, 9004]", "tsirm_appfilelistf7 | setData customcontrolap: "
            + "{args=[{items=[{value=9001, path=/images/chenyi.png, text=陈一}, {value=9002, path=/images/pc/emotion/default_person_82_82.png, "
            + "text=林二}, {value=9004, path=/images/pc/emotion/default_person_82_82.png, text=何四}]}], methodname=addItems}"),
            runner.exec("select 9001 9002 9004"));
        // Three cards exceed the limit of 2, so btnok only shows a tip and returns nothing.
        assertEquals(List.of("tsirm_appfilelistf7 | tip: 最多只能配置2个运营团队成员。"), runner.exec("click btnok"));
        // Removing card 9004 reselects the remaining rows in billlistap and tells the panel
        // removeItem. Two cards now fit the limit.
        assertEquals(List.of("tsirm_appfilelistf7 | selectRows billlistap: [9001, 9002]",
            "tsirm_appfilelistf7 | setData customcontrolap: {args=[9004], methodname=removeItem}"),
            runner.exec("custom customcontrolap removeItem [\"9004\"]"));
        assertEquals(List.of("tsirm_appfilelistf7 | returnDataToParent [9001, 9002]", "tsirm_appfilelistf7 | close"),
            runner.exec("click btnok"));
    }

    @Test
    void eachListTypeKeepsItsSelectionAndOpensItsOwnBillForm() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_appfilelistf7 maxSelectNumber=5");
        // In list type 1 the name link opens tsirm_appfile_viewc.
        runner.exec("set listtype 1");
        assertTrue(runner.exec("link name 9001").get(0).contains("showForm tsirm_appfile_viewc"));
        // 9001 and 9002 are picked under type 1, and 9004 under type 0. Back on type 1, btnok
        // returns only that type's two files.
        runner.exec("select 9001 9002");
        runner.exec("set listtype 0");
        runner.exec("select 9004");
        runner.exec("set listtype 1");
        assertEquals(List.of("tsirm_appfilelistf7 | returnDataToParent [9001, 9002]", "tsirm_appfilelistf7 | close"), runner.exec("click btnok"));
    }

    @Test
    void aCardRemovedAfterSwitchingBackLeavesTheSelection() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_appfilelistf7 maxSelectNumber=5");
        runner.exec("select 9001 9002");
        runner.exec("set listtype 1");
        // Trace: under type 1, 9002 is removed; then under type 0, the same card is removed again.
        // btnok, sent while still on type 0, returns only 9001.
        runner.exec("select 9001 9002");
        runner.exec("custom customcontrolap removeItem [\"9002\"]");
        runner.exec("set listtype 0");
        runner.exec("custom customcontrolap removeItem [\"9002\"]");
        assertEquals(List.of("tsirm_appfilelistf7 | returnDataToParent [9001]", "tsirm_appfilelistf7 | close"), runner.exec("click btnok"));
    }

    @Test
    void withNoLimitAnEmptiedSidePanelIsRefused() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        // With no maxSelectNumber there is no upper limit, but an emptied panel is still refused.
        runner.exec("open tsirm_appfilelistf7");
        runner.exec("select 9001 9004");
        runner.exec("custom customcontrolap removeAllItems");

        assertEquals(List.of("tsirm_appfilelistf7 | error: 请选择至少一位候选人。"), runner.exec("click btnok"));
    }

    @Test
    void theRangeAskedForNeedsItsOwnRight() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        // User 12 has no menu right to the list, so opening is cancelled.
        runner.exec("user 12");
        List<String> refused = List.of("tsirm_appfilelistf7 | open cancelled: 您暂无候选人列表的菜单权限");
        assertEquals(refused, runner.exec("open tsirm_appfilelistf7"));

        // User 13 holds the list right only over the files in his own charge.
        runner.exec("user 13");
        // chanrgrange "0" asks for the whole range, which user 13 lacks. Without it, only type 1
        // is offered, and listtype is set to 1.
        assertEquals(refused, runner.exec("open tsirm_appfilelistf7 chanrgrange=\"0\""));
        assertTrue(runner.exec("open tsirm_appfilelistf7").contains("tsirm_appfilelistf7 | setComboItems listtype: [1(我交付的候选人)]"));
        assertEquals(List.of("listtype = 1"), runner.exec("show listtype"));
    }
}
