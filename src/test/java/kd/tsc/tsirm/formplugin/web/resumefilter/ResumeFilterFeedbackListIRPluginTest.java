/*
 * Drives the feedback-list form for an application file and checks the one card it builds for each
 * screening task, with its status text, elapsed-time label and hidden row actions. Urging the
 * overdue handler sends a mail and a notice, then hides that row's urge button. The guards on
 * urging and on arranging an interview report errors for a file that is out of process, one that
 * is locked, or one whose handler has no mail address.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class ResumeFilterFeedbackListIRPluginTest {

    @Test
    void oneCardATaskAndTheOverdueHandlerIsUrgedOnceADay() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(10);
        List<String> out = runner.exec("open tsirm_rsmflfeedbacklistir appFileId=301");

        IDataModel model = runner.current().getModel();
        List<String> cards = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity("entryentity")) {
            cards.add(row.get("resscrtaskid") + " " + row.get("filterfeedbackstatus") + " " + row.get("filterfeedbackcontime"));
        }
        // Cards follow task order 601, 602, 603; only the task with feedback carries a conclusion
        // time, and the others show a dash.
        assertEquals(List.of("601 未反馈 -", "602 不合适 2024-05-07 10:30:00", "603 超期未反馈 -"), cards);
        // Row 1 is task 602, and its elapsed time is written in days, hours and minutes.
        assertEquals("1d1h30min", model.getValue("filetime", 1));
        // Row 1 already has feedback, so its label is hidden; on overdue row 2 the urged marker
        // starts hidden.
        assertTrue(out.containsAll(List.of("tsirm_rsmflfeedbacklistir | setChildVisible entryentity: row 1 false [labelap41]",
            "tsirm_rsmflfeedbacklistir | setChildVisible entryentity: row 2 false [pressfiltered]")), out.toString());

        // The urge click acts on the selected row, so row 2 (task 603) is selected first.
        runner.exec("row entryentity 2");
        out = runner.exec("click pressfilter");
        assertTrue(out.contains("tsirm_rsmflfeedbacklistir | setChildVisible entryentity: row 2 false [pressfilter]"), out.toString());
        // msg_message holds the mail first and the notice second: the mail links back to the
        // screening form for task 603, and the notice goes to user 22.
        List<DynamicObject> sent = Store.rows("msg_message");
        assertEquals(List.of("简历筛选催促-来自Li Na", "email"), List.of(sent.get(0).get("messagetitle"), sent.get(0).get("notifytype")));
        assertTrue(sent.get(0).getString("messagecontent").contains("?formId=tsirm_resumefilterir&pkId=603"));
        assertEquals(List.of("简历筛选催促", List.of(22L)), List.of(sent.get(1).get("title"), sent.get(1).get("userids")));
    }

    @Test
    void urgingAndArrangingNeedAFileInProcessUnlockedAndAHandlerWithMail() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(10);
        runner.exec("open tsirm_rsmflfeedbacklistir appFileId=302");
        // File 302's handler has no mail address, so urging fails with an error, and the only
        // stored message is of the notice type.
        assertTrue(runner.exec("click pressfilter").contains("tsirm_rsmflfeedbacklistir | error: 请设置面试官的邮箱地址。"));
        assertEquals(List.of("notice"), Store.rows("msg_message").stream().map(m -> m.get("type")).toList());
        // Arranging an interview for file 302 opens the calendar modal with interviewer id 21 and
        // the file id as params.
        assertEquals(List.of("tsirm_rsmflfeedbacklistir | showForm tsirm_intvcalendar showType=Modal status=ADDNEW"
            + " params={entrance=ENTRANCE_IRM, interviewerId=21, appFileId=302}"), runner.exec("click interview"));

        // File 303 is not in process and file 304 is locked; each click outputs the guard's error
        // and nothing else.
        runner.exec("open tsirm_rsmflfeedbacklistir appFileId=303");
        assertEquals(List.of("tsirm_rsmflfeedbacklistir | error: 只能对流程中的候选人进行催促反馈。"), runner.exec("click pressfilter"));
        runner.exec("open tsirm_rsmflfeedbacklistir appFileId=304");
        assertEquals(List.of("tsirm_rsmflfeedbacklistir | error: 候选人已锁定，无法进行安排面试"), runner.exec("click interview"));
    }

    @Test
    void aFileWithoutScreeningSaysSo() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(10);
        // File 304 has no screening tasks, so the tip tag shows the no-data text.
        assertTrue(runner.exec("open tsirm_rsmflfeedbacklistir appFileId=304")
            .contains("tsirm_rsmflfeedbacklistir | setText tipstag: 暂无筛选数据"));
    }
}
