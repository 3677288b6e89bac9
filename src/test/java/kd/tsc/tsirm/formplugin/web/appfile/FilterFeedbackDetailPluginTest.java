/*
 * Tests the screening-feedback popup tsirm_filterfeedbackpop, with one card per screening task.
 * The popup is reached either through the list link or directly through feedbackOf. Urging
 * feedback writes rows to Store's msg_message, which the tests read back in order.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class FilterFeedbackDetailPluginTest {

    /**
     * Opens the popup directly with the file id as a parameter, skipping the candidate list. Each
     * call builds a new Runner through recruiter, which reloads the data.
     */
    private static Runner feedbackOf(long appFileId) throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_filterfeedbackpop appFileId=" + appFileId);
        return runner;
    }

    @Test
    void aCardForEachTaskAndUrgingMailsTheHandlerWithTheRecommendersRemark() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_appfilelistm");
        runner.exec("link fifbnum1 9001");
        // Moves to the popup that the link opened, so the following commands act on it.
        runner.exec("child tsirm_filterfeedbackpop");
        String cards = runner.exec("show entryentity").get(0);
        // Takes each card's feedbackstatus value, in card order, from the printed entry rows.
        Matcher status = Pattern.compile("feedbackstatus=([^,]+)").matcher(cards);
        List<String> statuses = status.results().map(found -> found.group(1)).toList();
        assertEquals(List.of("待定", "未反馈", "超期未反馈", "合适"), statuses);
        assertTrue(cards.contains("filteridea=基础扎实，建议面试, filterstatus=2, ") && cards.contains("resscrtaskid=8901, txtfilterremarks=算法基础扎实}"), cards);
        // The filing time is printed as days, hours and minutes, for example 1d1h30min.
        assertTrue(cards.contains("filetime=1d1h30min"), cards);

        runner.exec("row entryentity 2");
        List<String> out = runner.exec("click pressfilter");
        // Once row 2 has been urged, its pressfilter button is hidden for that row.
        assertTrue(out.contains("tsirm_filterfeedbackpop | setChildVisible entryentity: row 2 false [pressfilter]"), out.toString());
        List<DynamicObject> sent = Store.rows("msg_message");
        // The first stored message is the mail to the handler; the second, addressed by user id,
        // follows it.
        assertEquals("email", sent.get(0).getString("notifytype"));
        assertEquals("{email=[limsh@example.com]}", String.valueOf(sent.get(0).get("params")));
        assertTrue(sent.get(0).getString("messagecontent").contains("<p>推荐留言:算法基础扎实</p>"));
        assertEquals("[11]", String.valueOf(sent.get(1).get("userids")));
    }

    @Test
    void urgingNeedsAMailAddressAndACandidateInProcess() throws IOException {
        Runner runner = feedbackOf(9001);
        runner.exec("row entryentity 1");
        assertEquals("tsirm_filterfeedbackpop | error: 请设置面试官的邮箱地址。", runner.exec("click pressfilter").get(0));
        // With no interviewer mail address the error is shown, and the only stored message is of
        // type notice.
        assertEquals(List.of("notice"), Store.rows("msg_message").stream().map(sent -> sent.getString("type")).toList());

        // The new Runner reloads the data, and the empty msg_message shows that the earlier notice
        // does not carry over. File 9003 is not in process, so nothing is sent.
        runner = feedbackOf(9003);
        runner.exec("row entryentity 0");
        assertEquals(List.of("tsirm_filterfeedbackpop | error: 只能对流程中的候选人进行催促反馈"), runner.exec("click pressfilter"));
        assertTrue(Store.rows("msg_message").isEmpty());
    }
}
