/*
 * Checks the screening result popup opened over the feedback form. A conclusion of "2" hides the
 * interview button, while "1" lets it open the interview calendar. A "success" returned from the
 * calendar is passed back through the popup to the feedback form's close callback.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class ScreeningPopupsTest {

    @Test
    void theResultPopupOffersTheCalendarForASuitableCandidateAndPassesItsSuccessBack() throws IOException {
        Runner runner = ResumeFilterInfoIRPluginTest.runner(20);
        runner.exec("open tsirm_rsmflfeedbackir resTaskId=601");
        assertTrue(runner.exec("open tsirm_filterresultpopir filterfeedbackconclusion=\"2\"")
            .contains("tsirm_filterresultpopir | setVisible false: showinterviewbtn"));
        runner.exec("close");

        runner.exec("open tsirm_filterresultpopir filterfeedbackconclusion=\"1\"");
        assertEquals(List.of("tsirm_filterresultpopir | showForm tsirm_intvcalendarir showType=Modal status=ADDNEW"
            + " params={entrance=ENTRANCE_SELECTED}"), runner.exec("click showinterviewbtn"));
        // Closing the calendar child with "success" makes the popup return that value to its
        // parent and close itself.
        runner.exec("child tsirm_intvcalendarir");
        List<String> out = runner.exec("close \"success\"");
        assertTrue(out.containsAll(List.of("tsirm_filterresultpopir | returnDataToParent success", "tsirm_filterresultpopir | close",
            "tsirm_rsmflfeedbackir | closedCallBack tsirm_filterresultpopir: success")), out.toString());
    }
}
