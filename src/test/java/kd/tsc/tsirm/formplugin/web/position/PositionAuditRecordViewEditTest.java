/*
 * Checks the audit record tab of a position's view page. Bills go into two panels: the latest bill
 * into the recent panel and older ones into history, with a no-data flex shown for each empty
 * panel. Panel contents are read back from the list views opened inside them, and a user without
 * the right sees nothing at all.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;

class PositionAuditRecordViewEditTest {

    private Runner runner;

    @BeforeEach
    void load() throws IOException {
        runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
    }

    /**
     * Opens the position's view page and switches to the audit tab; only the tab switch's log
     * lines are returned.
     */
    private List<String> auditTab(long positionId) throws IOException {
        runner.exec("open tsirm_position_view pk=" + positionId + " status=VIEW");
        return runner.exec("tab tabap audtirecord");
    }

    @Test
    void theLatestBillIsRecentAndTheOlderOnesHistory() throws IOException {
        List<String> out = auditTab(8001);
        // For 8001 the first line hides the recent no-data flex and the last hides the history
        // one; in between, the history list opens in its panel.
        assertEquals("tsirm_position_view | setVisible false: advnodataflex", out.get(0));
        assertTrue(out.contains("tsirm_positionbilllistform | open tsirm_positionbilllistform billFormId=tsirm_positionbill showType=InContainer status=ADDNEW target=historyauditpanel"));
        assertEquals("tsirm_position_view | setVisible false: advnodataflexhis", out.get(out.size() - 1));
        // 9002 is the newest bill of 8001, so it is the only one in recent, and 9001 goes to
        // history.
        assertEquals(List.of("9002"), billsIn("recentauditpanel"));
        assertEquals(List.of("9001"), billsIn("historyauditpanel"));
    }

    /**
     * Finds the list view whose open target is the given panel and returns each row's text up to
     * its first colon; orElseThrow fails the test when no list opened there.
     */
    private List<String> billsIn(String panel) {
        ListView list = (ListView) Host.views().stream()
            .filter(view -> panel.equals(view.getFormShowParameter().getOpenStyle().getTargetKey())).findFirst().orElseThrow();
        return list.rowLines().stream().map(row -> row.substring(0, row.indexOf(':'))).toList();
    }

    @Test
    void withoutBillsTheNoDataFlexesShowAndWithoutTheRightNothing() throws IOException {
        // Position 8003 has no bills, so the tab only shows both no-data flexes; 8002 has one
        // bill, so only the history flex shows.
        assertEquals(List.of("tsirm_position_view | setVisible true: advnodataflex", "tsirm_position_view | setVisible true: advnodataflexhis"), auditTab(8003));
        List<String> one = auditTab(8002);
        assertEquals("tsirm_position_view | setVisible true: advnodataflexhis", one.get(one.size() - 1));
        // User 11 lacks the right, so switching to the tab logs nothing.
        runner.exec("user 11");
        assertEquals(List.of(), auditTab(8001));
    }
}
