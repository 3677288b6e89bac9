/*
 * Checks the send-message form opened from the detail page for a scene and a list of resumes. The
 * recipients panel counts the candidates and the count falls when a row is deleted. The send item
 * posts one message for each remaining recipient through the template and reports back as a
 * success or as a tally with reasons. Required fields, disabled channels, a one-minute resend
 * hold, similar candidates and applicants already in process each stop or trim the send, and
 * closing with changes asks first.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class SendMessagePluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void openTheDetail() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
        runner.exec("open tsirm_stdrsmdetailpage id=301 formId=tsirm_stdrsm_onjob");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Makes the detail page current before opening, so success messages and closes land on it; the
     * scene and the id list go in as custom params.
     */
    private List<String> openScene(String scene, String ids) throws IOException {
        runner.exec("page tsirm_stdrsmdetailpage");
        return runner.exec("open tsirm_sendmessage cfgMsgScene=\"" + scene + "\" stdRsmIdList=" + ids);
    }

    @Test
    void noticeGoesToTheRecipientsLeftThroughTheTemplate() throws IOException {
        // Three recipients are counted; deleting row 2 leaves two, so two messages are stored, the
        // second rendered from the template with the recipient's name, and resume 304's activate
        // count becomes one.
        assertTrue(has(openScene("NOTICE", "[301,304,303]"), "tsirm_recipients | updateControlMetadata flexpanelap: {text=收件人(3)}"));
        runner.exec("page tsirm_recipients");
        assertTrue(has(runner.exec("delrow candidate 2"), "{text=收件人(2)}"));
        runner.exec("page tsirm_sendmessage");

        List<String> lines = runner.exec("item btn_send");
        assertTrue(has(lines, "tsirm_stdrsmdetailpage | success: 发送成功"));
        assertTrue(has(lines, "tsirm_sendmessage | close"));
        assertEquals(2, Store.rows("msg_message").size());
        assertEquals("王芳，公司近期有新的岗位机会，欢迎关注。", Store.rows("msg_message").get(1).getString("messagecontent"));
        assertEquals(1L, Store.find("tsirm_stdrsm", 304L).getLong("activatecount"));
    }

    @Test
    void closingWithChangesAsksFirst() throws IOException {
        openScene("NOTICE", "[301,304]");
        runner.exec("page tsirm_recipients");
        runner.exec("delrow candidate 0");
        runner.exec("page tsirm_sendmessage");

        // Deleting a recipient marks the form changed, so closing raises an OK/Cancel confirm, and
        // answering Yes closes it.
        assertTrue(has(runner.exec("close"), "confirm OKCancel datachanged: 检测到您有更改内容"));
        assertTrue(has(runner.exec("answer Yes"), "tsirm_sendmessage | close"));
    }

    @Test
    void sendingAgainWithinAMinuteIsHeldBack() throws IOException {
        // Resume 301 is messaged once; resending to 301 and 304 within a minute sends only to 304,
        // so msg_message holds two rows and the tally gives the resend-hold reason for 301.
        openScene("NOTICE", "[301]");
        runner.exec("item btn_send");
        openScene("NOTICE", "[301,304]");

        List<String> lines = runner.exec("item btn_send");
        assertTrue(has(lines, "title=共发送2个候选人，发送成功1条，发送失败1条。, details=[发送失败原因, 1min内请勿重复发送，请稍后再试, 张伟(R301)。]"));
        assertEquals(2, Store.rows("msg_message").size());
        // The tally opens as a child dialog, and its OK closes the send form.
        runner.exec("child");
        assertTrue(has(runner.exec("click btnok"), "tsirm_sendmessage | close"));
    }

    @Test
    void requiredFieldsAndDisabledChannelsStopTheSend() throws IOException {
        // SHARE needs share recipients and INVITE_DELIVERY needs a position; each missing field
        // gives a tip, and for SHARE also a field warning.
        openScene("SHARE", "[303]");
        List<String> share = runner.exec("item btn_send");
        assertTrue(has(share, "tip: 请按要求填写“分享收件人”。"));
        assertTrue(has(share, "fieldTip mulbasedatafield Warning: 值不能为空"));

        openScene("INVITE_DELIVERY", "[304]");
        assertTrue(has(runner.exec("item btn_send"), "tip: 请按要求填写“添加职位”。"));

        // Clearing msgchannellist on the template page leaves no notice channel, which gives the
        // required-field tip.
        openScene("NOTICE", "[304]");
        runner.exec("page tsirm_cfgmsgintegrate");
        runner.exec("set msgchannellist");
        runner.exec("page tsirm_sendmessage");
        assertTrue(has(runner.exec("item btn_send"), "tip: 请按要求填写“通知方式”。"));

        // For INVITE the SMS channel is reported disabled, and the sendmessage operation never
        // starts.
        openScene("INVITE", "[304]");
        List<String> invite = runner.exec("item btn_send");
        assertTrue(has(invite, "tip: 通知方式短信已禁用，请重新选择。"));
        assertFalse(has(invite, "operation sendmessage"));

        // Similar candidates ask no question while a chosen channel is disabled.
        openScene("INVITE_DELIVERY", "[301,302]");
        runner.exec("page tsirm_recipients_delivery");
        runner.exec("set positionid 401");
        runner.exec("set addposition Java工程师(P401)");
        runner.exec("page tsirm_cfgmsgintegrate");
        // The channel list is given as comma-wrapped ids; with a disabled channel among them, the
        // disabled tip comes and no similar-candidate question is asked.
        runner.exec("set msgchannellist ,475773782250774528,475773159430184960,");
        runner.exec("page tsirm_sendmessage");
        List<String> delivery = runner.exec("item btn_send");
        assertTrue(has(delivery, "tip: 通知方式短信已禁用，请重新选择。"));
        assertFalse(has(delivery, "互为疑似候选人"), delivery.toString());
    }

    @Test
    void invitationsAskAboutSimilarCandidatesAndHoldBackApplicants() throws IOException {
        // Resumes 301 and 302 are similar candidates, so sending first asks in an OK/Cancel dialog
        // that lists both.
        openScene("INVITE_DELIVERY", "[301,302,304]");
        runner.exec("page tsirm_recipients_delivery");
        runner.exec("set positionid 401");
        runner.exec("set addposition Java工程师(P401)");
        runner.exec("page tsirm_sendmessage");

        assertTrue(has(runner.exec("item btn_send"), "details=[互为疑似候选人:, 张伟(R301)、张伟(R302)；], options=OKCancel"));
        // After OK, 301 is held back because its position is in process or it was eliminated; the
        // other two messages are stored, titled with the picked position.
        runner.exec("child");
        List<String> lines = runner.exec("click btnok");
        assertTrue(has(lines, "details=[发送失败原因, 以下收件人对应的职位，招聘进行中或被淘汰, 张伟(R301)。]"));
        assertEquals(2, Store.rows("msg_message").size());
        assertEquals("邀请投递：Java工程师(P401)", Store.rows("msg_message").get(0).getString("messagetitle"));
    }
}
