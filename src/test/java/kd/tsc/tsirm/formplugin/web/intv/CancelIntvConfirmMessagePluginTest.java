/*
 * Exercises the bar_cancle button on the task detail page. A confirmed cancel must end arrangement
 * 602 and its task 12, then hide bar_modify and bar_cancle. The button must refuse a user without
 * the cancel right, a task that is not in an arranged state, and an interview whose evaluation
 * changed after the prompt was shown. The prompt names the interview by its title.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CancelIntvConfirmMessagePluginTest {

    @Test
    void confirmedCancelEndsTheArrangementAndItsTasks() {
        IntvRun run = new IntvRun(1001);
        String out = run.steps("open tsirm_appfiletask pk=12", "item bar_cancle", "answer OK");

        assertTrue(out.contains("confirm OKCancel bar_cancle: 是否确认取消面试：李四的面试"));
        assertTrue(out.contains("success: 取消成功。\ntsirm_appfiletask | setVisible false: bar_modify, bar_cancle"), out);
        assertEquals("B", IntvRun.row("tsirm_argintv", 602).getString("interviewstatus"));
        assertEquals("B", IntvRun.row("tsirm_appfiletask", 12).getString("taskstatus"));
    }

    @Test
    void cancelNeedsTheRightAnArrangedInterviewAndNoEvaluationYet() {
        IntvRun run = new IntvRun(1004);
        assertTrue(run.steps("open tsirm_appfiletask pk=12", "item bar_cancle").contains("error: 无取消面试权限，请联系管理员。"));

        run.steps("user 1001");
        // Task 13 is refused before any prompt is shown, with the same stale-data tip used for
        // later changes.
        assertTrue(run.steps("open tsirm_appfiletask pk=13", "item bar_cancle").contains("tip: 数据已发生变化，请刷新页面重试"));
        run.steps("open tsirm_appfiletask pk=11", "item bar_cancle");
        // Evaluation 21 changes only after the prompt, so the refusal comes when the answer
        // arrives and arrangement 601 stays at A.
        IntvRun.row("tsirm_intvevl", 21).set("interviewstatus", "C");
        assertTrue(run.steps("answer OK").contains("tip: 数据已发生变化，请刷新页面重试"));
        assertEquals("A", IntvRun.row("tsirm_argintv", 601).getString("interviewstatus"));
    }
}
