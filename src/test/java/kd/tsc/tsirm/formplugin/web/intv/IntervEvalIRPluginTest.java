/*
 * Opens the interviewer-card form tsirm_assessmentinhir for application 301 inside the arrangement
 * detail page. It checks each card row's fields and the buttons the row exposes, then clicks those
 * buttons and the combo actions. Row 0 is task 11, still arranged, with one interviewer on each
 * card side (intver and intver1). Row 1 has been evaluated and offers only viewbtn. Because the
 * cards are opened after tsirm_argintvdetail, their success messages are reported on that page.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.standin.Store;

class IntervEvalIRPluginTest {

    /**
     * Reissuing this step rebuilds the cards for whoever is the current user.
     */
    private static final String OPEN_CARDS = "open tsirm_assessmentinhir applicationid=\"301\"";

    @Test
    void cardsShowEachInterviewerAndTheButtonsTheirEvaluationsAllow() {
        IntvRun run = new IntvRun(1001);
        String out = run.steps("open tsirm_argintvdetail", OPEN_CARDS);
        IDataModel model = run.runner.current().getModel();

        assertEquals("11", model.getValue("appfiletask", 0));
        assertEquals("李面试官", model.getValue("intver", 0));
        assertEquals("张面试官", model.getValue("intver1", 0));
        assertEquals("已安排", model.getValue("intvsts", 0));
        assertEquals("已评价", model.getValue("invtevlsts", 1));
        assertEquals("通过", model.getValue("intvevlrslt", 1));
        assertEquals("2024-05-01 11:00:00", model.getValue("intvevltime", 1));
        // As user 1001, row 0 offers the insteadbutton, urgebutton and unarrived buttons for both
        // interviewers.
        assertTrue(out.contains("row 0 true [insteadbutton, urgebutton, unarrived, insteadbutton1, urgebutton1, unarrived1]"), out);
        assertTrue(out.contains("row 1 true [viewbtn]"));

        out = run.steps("user 1002", OPEN_CARDS);
        // As user 1002, the first side shows uninsteadbutton in place of insteadbutton and
        // urgebutton. This is the button IntvEvlBaseEditTest uses to open evaluation 21.
        assertTrue(out.contains("row 0 true [uninsteadbutton, unarrived, insteadbutton1, urgebutton1, unarrived1]"), out);
        // An application with no interviews shows the empty-text label instead of any rows.
        assertTrue(run.steps("open tsirm_assessmentinhir applicationid=\"999\"").contains("setText labelap2: 暂无面试数据"));
    }

    @Test
    void cardButtonsUrgeMarkAbsenceAndRefuseOnEndedInterviews() {
        IntvRun run = new IntvRun(1001);
        run.steps("open tsirm_argintvdetail", OPEN_CARDS);

        assertTrue(run.steps("click urgebutton1").contains("tsirm_argintvdetail | success: 催促成功"));
        // Urging on the second side sends one message, addressed only to user 1003.
        assertEquals("[1003]", Store.print(Store.rows("msg_message").get(0).get("userids")));
        run.steps("click unarrived");
        // Marking absence on row 0 sets task 11's signinstatus to C.
        assertEquals("C", IntvRun.row("tsirm_appfiletask", 11).getString("signinstatus"));
        // Evaluating on behalf of the second interviewer opens the agent evaluation form modally,
        // in edit mode, on evaluation 22.
        assertTrue(run.steps("click insteadbutton1").contains("showForm tsirm_intvevl_agent showType=Modal status=EDIT pk=22"));
        // With row 1 selected, whose interview has ended, urge and uninsteadbutton are refused
        // through an OK/Cancel confirm rather than an error.
        assertTrue(run.steps("row myfieldcontainer 1", "click urgebutton").contains("confirm OKCancel _1: 该面试已结束,不能催促评价。"));
        assertTrue(run.steps("click uninsteadbutton").contains("confirm OKCancel _1: 该面试已结束,不能重复操作。"));
        assertTrue(run.steps("click vedioaddressap", "child").contains("tsirm_vedioaddressshow | open tsirm_vedioaddressshow showType=Modal"));
    }

    @Test
    void comboActionsCheckTheirRightsAndCancelTheCardsInterview() {
        IntvRun run = new IntvRun(1001);
        run.steps("open tsirm_argintvdetail", OPEN_CARDS);

        // Combo value D needs a right that user 1001 lacks, while B opens the modify-reply form
        // modally.
        assertTrue(run.steps("set combofield D").contains("error: 无\"面试管理\"的\"修改总结果\"权限，请联系管理员。"));
        assertTrue(run.steps("set combofield B").contains("showForm tsirm_modifyreply showType=Modal"));
        // What the form changed shows on the cards once it closes.
        run.steps("child tsirm_modifyreply");
        // The rename goes straight into the stored evaluation row rather than through the child
        // form, so the cards must reread the store when the child closes.
        IntvRun.row("tsirm_intvevl", 21).getDynamicObject("interviewer").set("name", "李新面试官");
        run.steps("close");
        assertEquals("李新面试官", run.runner.current().getModel().getValue("intver", 0));
        // The cancelIntv combo value cancels the card's own interview after the confirm, and row
        // 0's status then reads as cancelled.
        String out = run.steps(OPEN_CARDS, "set combofield cancelIntv", "answer OK");
        assertTrue(out.contains("success: 取消成功。"), out);
        assertEquals("已取消", run.runner.current().getModel().getValue("intvsts", 0));
    }
}
