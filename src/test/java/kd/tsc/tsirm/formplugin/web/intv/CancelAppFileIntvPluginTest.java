/*
 * Drives the interview-cancel action on the application-file task list and on the task detail page
 * through an IntvRun session, as user 1001 unless a step switches user. It then checks the printed
 * lines and the statuses left on stored task and arrangement rows. A batch cancel runs as select,
 * toolbar item, then the confirm answer. The detail path runs as open with a task key, the
 * cancelIntv operation, then the answer. Row checks read the Store directly through IntvRun.row,
 * so they see whatever the confirmed answer wrote.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

class CancelAppFileIntvPluginTest {

    @Test
    void batchCancelSkipsEndedInterviewsAndRefreshes() {
        IntvRun run = new IntvRun(1001);
        // Tasks 11 and 13 are both selected, so the batch mixes a cancellable task with one whose
        // interview has already ended.
        String out = run.steps("open tsirm_appfiletasklist", "select 11 13", "item bar_cancelintv", "answer OK");

        assertTrue(out.contains("confirm OKCancel bar_cancelintv: 是否确认取消面试"));
        // The success text is followed directly by a list refresh, so the grid reloads once the
        // confirmed cancel has been written.
        assertTrue(out.contains("success: 取消成功，自动跳过面试已结束的候选人\ntsirm_appfiletasklist | operation refresh"), out);
        assertEquals("B", IntvRun.row("tsirm_appfiletask", 11).getString("taskstatus"));
        // Task 13 keeps status C, which shows an ended task is skipped rather than failing the
        // whole batch.
        assertEquals("C", IntvRun.row("tsirm_appfiletask", 13).getString("taskstatus"));
        assertEquals("B", IntvRun.row("tsirm_argintv", 601).getString("interviewstatus"));
    }

    @Test
    void batchIsRefusedEmptyTooLargeOrAllEnded() {
        IntvRun run = new IntvRun(1001);
        // Builds the ids 1 to 101, one more than the 100-person limit that the tip names.
        String many = LongStream.rangeClosed(1, 101).mapToObj(String::valueOf).collect(Collectors.joining(" "));

        assertTrue(run.steps("open tsirm_appfiletasklist", "item bar_cancelintv").contains("tip: 每次最少操作1人"));
        assertTrue(run.steps("select " + many, "item bar_cancelintv").contains("tip: 每次最多操作100人"));
        // Only ended task 13 is selected, so no selected interview can be cancelled and a tip
        // replaces the confirm prompt.
        assertTrue(run.steps("select 13", "item bar_cancelintv").contains("tip: 取消失败，面试已结束。"));
    }

    @Test
    void answerAfterTheTaskChangedCancelsNothing() {
        IntvRun run = new IntvRun(1001);
        run.steps("open tsirm_appfiletasklist", "select 11", "item bar_cancelintv");
        // The task changes between the prompt and the answer, so the answer is refused and
        // arrangement 601 stays at A.
        IntvRun.row("tsirm_appfiletask", 11).set("taskstatus", "C");

        assertTrue(run.steps("answer OK").contains("tip: 数据已发生变化，请刷新页面重试"));
        assertEquals("A", IntvRun.row("tsirm_argintv", 601).getString("interviewstatus"));
    }

    @Test
    void detailCancelsItsTaskForRightsAndJurisdictionOnly() {
        IntvRun run = new IntvRun(1001);
        String out = run.steps("open tsirm_appfiletask pk=12 key_appFileTask=12", "op cancelIntv", "answer OK");

        assertTrue(out.contains("success: 取消成功，自动跳过面试已结束的候选人"));
        assertEquals("B", IntvRun.row("tsirm_appfiletask", 12).getString("taskstatus"));
        // User 1004 lacks the cancel right and gets an error. User 1003 passes that check but
        // fails the detail page's query-right check, which appears as an OK-only confirm rather
        // than an error.
        assertTrue(run.steps("user 1004", "open tsirm_appfiletask pk=11 key_appFileTask=11", "op cancelIntv")
            .contains("error: 无“取消面试”的操作权限，请联系管理员。"));
        assertTrue(run.steps("user 1003", "open tsirm_appfiletask pk=11 key_appFileTask=11", "op cancelIntv")
            .contains("confirm OK: 对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面"));
    }
}
