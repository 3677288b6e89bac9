/*
 * Checks the interviewer's task page tsirm_intvevaltaskir. Only a user named in interviewers sees
 * the task: the candidate fields, the interview texts, and the embedded cards and evaluation form
 * for that user's evaluation. Anyone else gets the no-access panel. The page's interviewerquestion
 * control produces question batches through click events of type new and end. The batches end up
 * as a JSON list in the application's interviewerquestion_tag field on tsirm_appfilemdl.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;

class IntvTaskDetailIRFormPluginTest {

    private static final String OPEN = "open tsirm_intvevaltaskir app_id=301 resume_id=401 interviewers=\"1002\" intvTaskId=901";

    @Test
    void interviewerSeesTheTaskOthersTheNoAccessPanel() {
        IntvRun run = new IntvRun(1003);
        // User 1003 is not in interviewers, so only flexpanelap2 is shown.
        assertTrue(run.steps(OPEN).contains("setVisible true: flexpanelap2"));

        String out = run.steps("user 1002", OPEN);
        assertEquals("张三", run.runner.current().getModel().getValue("fullname"));
        assertEquals("官网", run.runner.current().getModel().getValue("dlychannel"));
        assertTrue(out.contains("setText intvtype: 技术面试"));
        assertTrue(out.contains("setText intvaddress: 深圳市南山区科技园3号会议室"));
        assertTrue(out.contains("tsirm_assessmentinhir | open tsirm_assessmentinhir showType=InContainer"));
        // The evaluation form opens in edit mode on evaluation 21 inside intvtableflex.
        assertTrue(out.contains("tsirm_intvevl | open tsirm_intvevl showType=InContainer status=EDIT pk=21 target=intvtableflex"));
        // The position link opens position 501 in view mode and passes the source as intv together
        // with the task id.
        assertTrue(run.steps("click applypositionflex").contains("showForm tsirm_position_view showType=MainNewTabPage status=VIEW pk=501 "
            + "params={fromView=intv, intvTaskId=901}"));
        // Opening with taskId 5001 alone resolves to the same evaluation 21.
        assertTrue(run.steps("open tsirm_intvevaltaskir taskId=5001").contains("status=EDIT pk=21 target=intvtableflex"));
    }

    @Test
    void generatedQuestionsAreKeptAndPastTenBatchesOverwrittenOnlyAfterConfirming() {
        IntvRun run = new IntvRun(1002);
        run.steps(OPEN);
        // A first batch is numbered from 1, and the end event then stores it as a single list
        // entry.
        assertTrue(run.steps("custom interviewerquestion click {\"type\":\"new\"}").contains("newQuestion=第1批面试问题："));
        run.steps("custom interviewerquestion click {\"type\":\"end\"}");
        assertEquals(1, SerializationUtils.fromJsonString(IntvRun.row("tsirm_appfilemdl", 301).getString("interviewerquestion_tag"),
            java.util.List.class).size());

        // Eleven stored entries exceed the ten-batch limit, so the next new event asks before
        // overwriting. Answering Yes clears the stored list and restarts numbering at 1.
        IntvRun.row("tsirm_appfilemdl", 301).set("interviewerquestion_tag", SerializationUtils.toJsonString(Collections.nCopies(11, "旧问题")));
        assertTrue(run.steps("custom interviewerquestion click {\"type\":\"new\"}").contains("confirm OKCancel newQuestion: 继续生成更多问题将覆盖历史文本"));
        assertTrue(run.steps("answer Yes").contains("newQuestion=第1批面试问题："));
        assertEquals("", IntvRun.row("tsirm_appfilemdl", 301).getString("interviewerquestion_tag"));
    }

    @Test
    void eachPageGeneratesTheQuestionsOfItsOwnApplication() {
        IntvRun run = new IntvRun(1002);
        // A second page for application 302 is opened, then parent returns to the first page. The
        // batch generated afterwards must land on 301 only, leaving 302's field unset.
        run.steps(OPEN, "open tsirm_intvevaltaskir app_id=302 resume_id=402 interviewers=\"1002\" intvTaskId=904", "parent");
        run.steps("custom interviewerquestion click {\"type\":\"new\"}", "custom interviewerquestion click {\"type\":\"end\"}");
        assertTrue(IntvRun.row("tsirm_appfilemdl", 301).getString("interviewerquestion_tag").startsWith("[\"第1批面试问题"));
        assertEquals(null, IntvRun.row("tsirm_appfilemdl", 302).get("interviewerquestion_tag"));
    }
}
