/*
 * Tests the interview task list tsirm_appfiletasklist through IntvRun, whose steps method returns
 * the output of the listed commands as one string. The tests compare which buttons are hidden,
 * which rows appear and what the links open, for two different IntvRun ids.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AppFileTaskBillListTest {

    @Test
    void arrangerSeesOwnInterviewsPackagedAndOpensTheCandidate() {
        IntvRun run = new IntvRun(1001);
        String out = run.steps("open tsirm_appfiletasklist", "rows", "link application_name 11", "link argintv_interviewtitle 11");

        // For the arranger, the urge-reply button is hidden and the cancel button is kept.
        assertTrue(out.contains("setVisible false: bar_list_urgereply"));
        assertFalse(out.contains("setVisible false: bar_cancelintv"));
        assertTrue(out.contains("11: {application.name=张三, argintv.interviewtitle=张三的面试"), out);
        assertTrue(out.contains("intvstarttime=10:00:00, taskstatus=A, intvevlstatus=-}"), out);
        assertTrue(out.contains("13: {application.name=张三, argintv.interviewtitle=张三的初试"));
        assertTrue(out.contains("showForm tsirm_appfile_viewm showType=MainNewTabPage status=EDIT pk=301 caption=候选人-张三"));
        assertTrue(out.contains("showForm tsirm_argintvdetail showType=MainNewTabPage status=ADDNEW params={arg_intv_id=601"));
    }

    @Test
    void positionRightsLimitRowsAndLinksOutsideThemAreRefused() {
        IntvRun run = new IntvRun(1004);
        // The list is filtered to task status A, and the link on row 12 is then tried.
        String out = run.steps("open tsirm_appfiletasklist task_status=A", "rows", "link application_name 12");

        assertTrue(out.contains("setVisible false: bar_cancelintv"));
        assertTrue(out.contains("11: {application.name=张三"));
        assertFalse(out.contains("12: {"));
        assertFalse(out.contains("13: {"));
        // Row 12 is outside the position rights, so it is not listed and its link ends in the
        // refusal confirm.
        assertTrue(out.endsWith("confirm OK: 对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面"), out);
    }
}
