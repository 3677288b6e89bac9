/*
 * Covers the candidate answer page tsirm_intvanswer, opened from a link that carries a task id and
 * a phone code. A refusal must be stored on the task, messaged to the arranger under the
 * interview's title, and written to the operation record. Missing choices must be rejected before
 * anything is written. A mismatched phone, an expired task or a cancelled one shows only a text in
 * outtimemsg.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Store;

class IntvAnswerEditTest {

    /** The links' phone codes of 李四 (+86-13800000002) and 张三 (+86-13800000001). */
    private static final String LISI = "phone=fFSSDsE3uzeMvDyonU9PPTKsjEJgJeo6-P7I2b8Wf3s";
    private static final String ZHANGSAN = "phone=45bGH0EdJFeVMtHcAQEMqtx8Ja29XS-GZ_BnqyuajaQ";

    @Test
    void refusalIsStoredAndTheArrangerIsToldWithTheInterviewsTitle() {
        IntvRun run = new IntvRun(1001);
        // With joingroup at 2 the page asks for a refusal reason, and submitting stores
        // applicationanswer C along with the cause text.
        run.steps("open tsirm_intvanswer appfileTaskId=12 " + LISI, "set joingroup 2", "set refusereson 1030030",
            "set refusalcause 另有安排", "click buttonap");

        assertEquals("C", IntvRun.row("tsirm_appfiletask", 12).getString("applicationanswer"));
        assertEquals("另有安排", IntvRun.row("tsirm_appfiletask", 12).getString("refusalcause"));
        assertEquals("李四答复不参加您安排的李四的面试", Store.rows("msg_message").get(0).getString("content"));
        assertEquals("李四答复不参加李四的面试，原因：其他，另有安排", Store.rows("tsrbs_oprecord").get(0).getString("oprtext"));
        // After submitting, modifyap shows answerflex again so the answer can be changed.
        assertTrue(run.steps("click modifyap").contains("setVisible true: answerflex"));
    }

    @Test
    void choiceAndReasonAreRequired() {
        IntvRun run = new IntvRun(1001);
        assertTrue(run.steps("open tsirm_intvanswer appfileTaskId=12 " + LISI, "click buttonap").contains("error: 请选择“是否参加面试”。"));
        assertTrue(run.steps("set joingroup 2", "click buttonap").contains("error: 请选择“拒绝原因”。"));
        // Both refusals leave task 12's answer at A, so validation runs before any write.
        assertEquals("A", IntvRun.row("tsirm_appfiletask", 12).getString("applicationanswer"));
    }

    @Test
    void wrongPhoneExpiredAndCancelledInterviewsShowTheirText() {
        IntvRun run = new IntvRun(1001);
        // The task 12 link with the other candidate's phone code is refused as a wrong address,
        // while the same code on task 13 reaches the expiry text instead.
        assertTrue(run.steps("open tsirm_intvanswer appfileTaskId=12 " + ZHANGSAN).contains("setText outtimemsg: 暂无查看权限，请检查地址是否正确。"));
        assertTrue(run.steps("open tsirm_intvanswer appfileTaskId=13 " + ZHANGSAN).contains("setText outtimemsg: 该面试安排已过期。"));
        // Setting taskstatus to B, the value the cancel paths write, makes a valid link show the
        // cancelled text.
        IntvRun.row("tsirm_appfiletask", 12).set("taskstatus", "B");
        assertTrue(run.steps("open tsirm_intvanswer appfileTaskId=12 " + LISI).contains("setText outtimemsg: 面试已取消"));
    }
}
