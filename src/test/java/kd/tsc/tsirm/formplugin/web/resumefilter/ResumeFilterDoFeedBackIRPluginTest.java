/*
 * Checks that the feedback dialog refuses a missing or unknown conclusion and hands a valid
 * feedback back to its parent form. The parent feedback form for task 601 is opened first, then
 * the dialog on top of it.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class ResumeFilterDoFeedBackIRPluginTest {

    @Test
    void feedbackNeedsAKnownConclusionAndGoesBackToTheParent() throws IOException {
        Runner runner = new Runner();
        runner.exec("data data/people.json");
        runner.exec("open tsirm_rsmflfeedbackir resTaskId=601");
        runner.exec("open tsirm_rsmfldofeedbackir");
        List<String> refused = List.of("tsirm_rsmfldofeedbackir | tip: 请反馈“筛选结论”。");

        // No conclusion and the value 5 give the same tip, so 5 is not a known conclusion.
        assertEquals(refused, runner.exec("click btnok"));
        runner.exec("set filterfeedbackconclusion 5");
        assertEquals(refused, runner.exec("click btnok"));

        runner.exec("set filterfeedbackconclusion 4");
        runner.exec("set filteropinion Needs a second interview");
        List<String> out = runner.exec("click btnok");
        // Conclusion 4 closes the dialog and sends the parent a map with status 3, the conclusion
        // and the opinion; the parent becomes current again.
        assertTrue(out.contains("tsirm_rsmflfeedbackir | closedCallBack tsirm_rsmfldofeedbackir: "
            + "{filterfeedbackstatus=3, filterfeedbackconclusion=4, filteropinion=Needs a second interview}"), out.toString());
        assertEquals("tsirm_rsmflfeedbackir", runner.current().getFormShowParameter().getFormId());
    }
}
