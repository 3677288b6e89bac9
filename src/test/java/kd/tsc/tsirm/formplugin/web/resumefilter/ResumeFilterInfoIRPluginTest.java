/*
 * Checks the screening form a handler opens for a task. It embeds the candidate's resume, the
 * application file's feedback list and the feedback form in their containers, fills name, position
 * and channel, and opens the position view on click. It also refuses a task id that is unknown,
 * belongs to another user, or is absent. The runner helper here is shared by the other screening
 * tests.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class ResumeFilterInfoIRPluginTest {

    /**
     * Loads the screening data set and then switches to the given user, so each caller starts from
     * the same records under its own user id.
     */
    static Runner runner(long userId) throws IOException {
        Runner runner = new Runner();
        runner.exec("data a9/screening.json");
        runner.exec("user " + userId);
        return runner;
    }

    @Test
    void theHandlerSeesTheCandidateHisResumeTheHistoryAndTheFeedbackForm() throws IOException {
        Runner runner = runner(20);
        // User 20 handles task 601, which the nested open lines tie to application file 301 and
        // resume 401.
        List<String> out = runner.exec("open tsirm_resumefilterir id=601");

        assertTrue(out.contains("tsirm_srrsm_layout | open tsirm_srrsm_layout showType=InContainer status=VIEW pk=401"
            + " target=appresume params={pagestatussign=see}"), out.toString());
        assertTrue(out.contains("tsirm_rsmflfeedbacklistir | open tsirm_rsmflfeedbacklistir showType=InContainer"
            + " status=ADDNEW target=evaluatedinfo params={appFileId=301}"), out.toString());
        assertTrue(out.contains("tsirm_rsmflfeedbackir | open tsirm_rsmflfeedbackir showType=InContainer status=ADDNEW"
            + " target=filterfeedback params={resTaskId=601}"), out.toString());
        assertTrue(out.contains("tsirm_resumefilterir | setVisible true: aihighlightflex"), out.toString());
        assertEquals(List.of("Chen Jie", "Java Engineer", "Campus site"), List.of(runner.current().getModel().getValue("fullname"),
            runner.current().getModel().getValue("applyposition"), runner.current().getModel().getValue("dlychannel")));

        // Clicking the position panel opens position 501 in a new tab and passes the task id along
        // with the resumeFilter origin.
        assertEquals(List.of("tsirm_resumefilterir | showForm tsirm_position_view showType=MainNewTabPage status=VIEW pk=501"
            + " params={fromView=resumeFilter, intvTaskId=601}"), runner.exec("click applypositionflex"));
    }

    @Test
    void onlyTheHandlerSeesHisTaskAndATaskIdIsNeeded() throws IOException {
        Runner runner = runner(21);

        // Task 601 exists but is not user 21's, so it gets the same not-found error as the unknown
        // id 999; a missing id gets its own message.
        assertTrue(runner.exec("open tsirm_resumefilterir id=601").contains("tsirm_resumefilterir | error: 筛选任务数据不存在！"));
        assertTrue(runner.exec("open tsirm_resumefilterir id=999").contains("tsirm_resumefilterir | error: 筛选任务数据不存在！"));
        assertTrue(runner.exec("open tsirm_resumefilterir").contains("tsirm_resumefilterir | error: 筛选任务ID不能为空！"));
    }
}
