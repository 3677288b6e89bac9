/*
 * Checks assigning positions to resumes from the unallocated-resume list. Each test first opens
 * that list as user 10 and moves to its child, then opens the assign form with a list of resume
 * ids, picks a position and saves. The save reports a tally with an error for each failed resume.
 * The rule checkbox, a closed position and a deleted candidate change what is stored and shown.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class AssignPositionEditPluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void openTheUnallocatedList() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
        runner.exec("open tsirm_appfilelist");
        runner.exec("click lookuarsm");
        runner.exec("child");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Makes bos_list current first, so the assign form opens from it and its close callback and
     * tips are logged on bos_list.
     */
    private List<String> save(String rsmIds, long positionId) throws IOException {
        runner.exec("page bos_list");
        runner.exec("open tsirm_assignposition rsmIDList=" + rsmIds);
        runner.exec("set positionid " + positionId);
        return runner.exec("click btnsave");
    }

    @Test
    void assigningReportsEachFailureWithItsReason() throws IOException {
        // Opening for two resumes shows the title keyword condition in the label.
        assertTrue(has(runner.exec("open tsirm_assignposition rsmIDList=[3001,3002]"), "setText labelap: 简历标题关键词包含:Java开发"));
        runner.exec("click position");
        runner.exec("child");
        runner.exec("select 401");
        runner.exec("click btnok");
        // Ticking the checkbox makes the save store the keyword as an assignment rule; the
        // all-assigned test leaves it unticked and finds no rule.
        runner.exec("set checkboxfield true");

        List<String> lines = runner.exec("click btnsave");
        // Resume 3001 has already applied to this position and fails, while 3002 succeeds and gets
        // position 401.
        assertTrue(has(lines, "title=分配职位,成功: 1份，失败: 1份, errorMsgs=[RSM3001:该候选人已应聘此职位。]"));
        assertEquals(401L, Store.find("tsirm_rsm", 3002L).getLong("position_id"));
        assertEquals("Java开发", Store.rows("tsirm_rsmassignrule").get(0).getString("keyword"));
    }

    @Test
    void allAssignedReturnsTrueAndCloses() throws IOException {
        // When every resume is assigned, the form closes and returns true to bos_list.
        List<String> lines = save("[3004]", 401L);
        assertTrue(has(lines, "bos_list | closedCallBack tsirm_assignposition: true"));
        assertTrue(Store.rows("tsirm_rsmassignrule").isEmpty());
    }

    @Test
    void aClosedPositionOrADeletedCandidateStopsTheAssignment() throws IOException {
        // Position 402 is no longer valid, so a tip is shown instead of saving.
        assertTrue(has(save("[3001]", 402L), "bos_list | tip: 所选职位已失效，请重新选择。"));
        // Resume 3003's candidate is deleted: the assign form closes, the error shows on the list,
        // and tsirm_appfile holds two rows afterwards.
        List<String> deleted = save("[3003]", 401L);
        assertTrue(has(deleted, "bos_list | close"));
        assertTrue(has(deleted, "tsirm_appfilelist | error: 所选简历的候选人已被删除，请刷新列表后重新选择。"));
        assertEquals(2, Store.rows("tsirm_appfile").size());
    }
}
