/*
 * Opens the feedback-info form for screening task 602 as user 21 and checks that the recorded
 * conclusion sets the remark panel's colour, image and text and hides the remark title.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class ResumeFilterFeedbackInfoIRPluginTest {

    @Test
    void aFedBackTaskShowsItsConclusionAndOpinion() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(21);
        List<String> out = runner.exec("open tsirm_rsmflfeedbackinfoir resTaskId=602");

        assertTrue(out.containsAll(List.of("tsirm_rsmflfeedbackinfoir | updateControlMetadata remarkpanel: {c=#FDEDED}",
            "tsirm_rsmflfeedbackinfoir | setUrl remarkimg: /images/pc/other/filter_nosuit.png",
            "tsirm_rsmflfeedbackinfoir | setText remarkdesc: 不合适",
            "tsirm_rsmflfeedbackinfoir | setVisible false: filterremarktitle")), out.toString());
        // The opinion is checked on the model, not in the output lines, so it must be present as
        // the filteropinion field value after opening.
        assertEquals("No Spring experience", runner.current().getModel().getValue("filteropinion"));
    }
}
