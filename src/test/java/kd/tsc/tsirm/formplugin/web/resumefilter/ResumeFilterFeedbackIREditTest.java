/*
 * Checks the feedback form inside a screening task page: a conclusion is needed, a submitted one
 * completes task 601 and updates its file's counters. A suitable conclusion locks the file and
 * leads on to setting the interview time, and a task that already has feedback is refused. Each
 * test opens task 601 as user 20 and moves into its feedback child form.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class ResumeFilterFeedbackIREditTest {

    private static Runner feedbackForm() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(20);
        runner.exec("open tsirm_resumefilterir id=601");
        runner.exec("child tsirm_rsmflfeedbackir");
        return runner;
    }

    @Test
    void aConclusionCompletesTheTaskCountsItAndShowsItReadOnly() throws IOException {
        Runner runner = feedbackForm();
        // Without a conclusion the tip shows on the parent task page, and the feedback form sends
        // a form action to it.
        assertEquals(List.of("tsirm_resumefilterir | tip: 请反馈“筛选结论”。", "tsirm_rsmflfeedbackir | sendFormAction tsirm_resumefilterir"),
            runner.exec("click submit"));

        runner.exec("set remarkconclusionradio 4");
        runner.exec("set filteropinion Ask again after the exam");
        List<String> out = runner.exec("click submit");

        // Conclusion 4 is shown read-only as the remark text; task 601 stores status 3 with the
        // conclusion, the opinion and a feedback time.
        assertTrue(out.contains("tsirm_resumefilterir | success: 提交成功"), out.toString());
        assertTrue(out.contains("tsirm_rsmflfeedbackinfoir | setText remarkdesc: 待定"), out.toString());
        DynamicObject task = Store.find("tsirm_resumefilter", 601L);
        assertEquals(List.of("3", "4", "Ask again after the exam"), List.of(task.get("filterfeedbackstatus"),
            task.get("filterfeedbackconclusion"), task.get("filteropinion")));
        assertTrue(task.getDate("filterfeedbackcontime") != null);
        // File 301 now counts one pending feedback and one each in the other counters shown, and
        // one operation record is written.
        DynamicObject appFile = Store.find("tsirm_appfile", 301L);
        assertEquals(List.of(1, 0, 1, 1), List.of(appFile.get("nofkfilterfknum"), appFile.get("suitfilterfknum"),
            appFile.get("nosuitfilterfknum"), appFile.get("pendfilterfknum")));
        assertEquals(1, Store.rows("tsrbs_oprecord").size());
        // A conclusion that is not suitable leaves file 301 without a flow lock.
        assertTrue(Store.rows("tsirm_appfileflowlock").stream().noneMatch(lock -> lock.getLong("appfile") == 301L));
    }

    @Test
    void aSuitableCandidateIsLockedAndTheInterviewTimeCanBeSet() throws IOException {
        Runner runner = feedbackForm();
        runner.exec("set remarkconclusionradio 1");

        // Conclusion 1 opens the success popup and adds a flow lock on file 301 with locker 10.
        assertTrue(runner.exec("click submit").contains("tsirm_rsmflfeedbackir | showForm tsirm_filtersuccpopir showType=Modal status=ADDNEW"));
        assertTrue(Store.rows("tsirm_appfileflowlock").stream().anyMatch(lock -> lock.getLong("appfile") == 301L
            && lock.getLong("locker") == 10L));
        runner.exec("child tsirm_filtersuccpopir");
        // The interview button closes the popup with the wait value, and the parent then opens the
        // interview calendar with the ENTRANCE_SELECTED entrance.
        List<String> out = runner.exec("click showinterviewbtn");
        assertTrue(out.contains("tsirm_rsmflfeedbackir | closedCallBack close_intvcalendar_or_filtersuccpop: wait_tsirm_intvcalendarir"));
        assertTrue(out.contains("tsirm_rsmflfeedbackir | showForm tsirm_intvcalendarir showType=Modal status=ADDNEW"
            + " params={entrance=ENTRANCE_SELECTED}"), out.toString());
        runner.exec("child tsirm_intvcalendarir");
        // Closing the calendar with success shows a success tip on the task page.
        assertTrue(runner.exec("close \"success\"").contains("tsirm_resumefilterir | success: 设置面试时间成功。"));
    }

    @Test
    void aTaskIsFedBackOnceAndTheFormNeedsOne() throws IOException {
        Runner runner = feedbackForm();
        // With the stored status already 3, submit opens only the confirm popup with the repeat
        // message.
        Store.find("tsirm_resumefilter", 601L).set("filterfeedbackstatus", "3");
        runner.exec("set remarkconclusionradio 2");

        assertEquals(List.of("tsirm_rsmflfeedbackir | showForm tsirm_rsmflconfirmpopir showType=Modal status=ADDNEW"
            + " params={message=你已经操作过这份简历，请勿重复操作。}"), runner.exec("click submit"));
        // An unknown task id cancels the open of the feedback form.
        assertEquals(List.of("tsirm_rsmflfeedbackir | open cancelled: 未获取到筛选任务"), runner.exec("open tsirm_rsmflfeedbackir resTaskId=999"));
    }
}
