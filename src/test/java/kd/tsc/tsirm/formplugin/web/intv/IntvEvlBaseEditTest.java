/*
 * Covers the interviewer evaluation form tsirm_intvevl with its embedded questionnaire control
 * customcontrolap. Submitting writes the result, marks both evaluation and task as evaluated,
 * stores one answer row per question and returns to the cards. An unfinished questionnaire or an
 * already-given evaluation is refused. View mode replays the saved answers, and unsaved edits make
 * closing ask first. A submit must run in order: the btnsubmit click, then the control's custom
 * submit event carrying the answer JSON, then the OK answer.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.standin.Store;

class IntvEvlBaseEditTest {

    /**
     * One dimension, 1301, holds choice question 1311, answered with option 1322 plus a comment,
     * and text question 1312, answered "Spring". Because isTestPass is true, the submit can
     * proceed to the confirm.
     */
    private static final String ANSWERS = "{\"isTestPass\":true,\"data\":[{\"id\":\"1301\",\"content\":[{\"qId\":\"1311\",\"items\":"
        + "[{\"sId\":\"1322\",\"checked\":true}],\"subComment\":\"还需练习\"},{\"qId\":\"1312\",\"subAnswer\":\"Spring\"}]}]}";

    @Test
    void submittedEvaluationIsStoredRecordedAndReturnedToTheCards() {
        IntvRun run = new IntvRun(1002);
        // User 1002 reaches the form from the cards' uninsteadbutton, so after the close the save
        // message appears on the arrangement detail page.
        run.steps("open tsirm_argintvdetail", "open tsirm_assessmentinhir applicationid=\"301\"", "click uninsteadbutton", "child",
            "set intvevlrslt B", "set interviewcontent 基础一般", "click btnsubmit");
        assertTrue(run.steps("custom customcontrolap submit " + ANSWERS).contains("confirm OKCancel btnsave: 提交后不可修改，确认提交？"));
        String out = run.steps("answer OK", "close");

        assertEquals("C", IntvRun.row("tsirm_intvevl", 21).getString("interviewstatus"));
        assertEquals("B", IntvRun.row("tsirm_intvevl", 21).getString("intvevlrslt"));
        assertEquals("B", IntvRun.row("tsirm_appfiletask", 11).getString("intvevlstatus"));
        List<String> answers = Store.rows("tsirm_intvevlans").stream().filter(row -> "21".equals(row.getString("intvevl")))
            .map(row -> row.getString("inspectqu") + ":" + row.getString("suboption") + ":" + row.getString("subanswer"))
            .collect(Collectors.toList());
        // Each question becomes one row keyed by evaluation 21. A choice question keeps suboption
        // with no subanswer, and a text question does the reverse; the missing value prints as
        // null.
        assertEquals(List.of("1311:1322:null", "1312:null:Spring"), answers);
        // The result record is the second tsrbs_oprecord row; it names the interview by its title
        // and writes result B as 不通过.
        assertEquals("面试“张三的面试”结果：不通过", Store.rows("tsrbs_oprecord").get(1).getString("oprtext"));
        assertTrue(out.contains("tsirm_argintvdetail | success: 保存成功。"), out);
        // After the close, the card row shows the new result and evaluated status without being
        // reopened.
        assertEquals("不通过", run.runner.current().getModel().getValue("intvevlrslt", 0));
        assertEquals("已评价", run.runner.current().getModel().getValue("invtevlsts", 0));
    }

    @Test
    void unfinishedQuestionnaireAndGivenEvaluationAreRefused() {
        IntvRun run = new IntvRun(1002);
        String out = run.steps("open tsirm_intvevl pk=21 sourceType=edit evlId=\"21\" evlFormId=\"1201\"",
            "custom customcontrolap submit {\"isTestPass\":false,\"notFillDimens\":[\"专业能力\"]}");
        // An isTestPass of false with notFillDimens shows intvrsetip and puts the missing
        // dimension's title into the tip.
        assertTrue(out.contains("setVisible true: intvrsetip\ntsirm_intvevl | tip: 请按要求填写专业能力、评价题目。"), out);

        // Evaluation 23 is already evaluated, so its save is cancelled with an error even with a
        // complete answer set.
        out = run.steps("open tsirm_intvevl pk=23 sourceType=edit evlId=\"23\" evlFormId=\"1201\"", "custom customcontrolap save " + ANSWERS);
        assertTrue(out.contains("error: 面试任务已评价。\ntsirm_intvevl | operation save cancelled"), out);

        // A submit that fails leaves the form editable, and closing it asks about the changes.
        run.steps("open tsirm_intvevl pk=21 sourceType=edit evlId=\"21\" evlFormId=\"1201\"", "set interviewcontent 待补充");
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        // Feeds the first plugin a failed submit result directly, without running a real submit.
        run.runner.current().getPlugins().get(0).afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("submit", "submit", null), "submit", failed));
        assertTrue(run.steps("close").contains("tsirm_intvevl | confirm OKCancel closeConfirm: 检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。"));
    }

    @Test
    void viewShowsTheSavedAnswersAndChangesAskBeforeClosing() {
        IntvRun run = new IntvRun(1002);
        String out = run.steps("open tsirm_intvevl pk=23 sourceType=view evlId=\"23\" evlFormId=\"1201\"");
        // View mode sends the saved answers as initDataView, with option 1321 checked and the text
        // answer filled in.
        assertTrue(out.contains("setData customcontrolap: {initDataView=[{\"id\":\"1301\",\"title\":\"专业能力\""), out);
        assertTrue(out.contains("{\"sId\":\"1321\",\"name\":\"优秀\",\"index\":1,\"checked\":true}"));
        assertTrue(out.contains("\"subAnswer\":\"熟悉Spring\""));

        out = run.steps("open tsirm_intvevl pk=21 sourceType=edit evlId=\"21\" evlFormId=\"1201\"", "set interviewcontent 待补充", "close");
        assertTrue(out.contains("confirm OKCancel closeConfirm: 检测到您有更改内容"));
        // Answering OK to the close prompt discards the edit and closes the form.
        assertTrue(run.steps("answer OK").contains("tsirm_intvevl | close"));
    }
}
