/*
 * Covers the advert approval bill list: the statuses preset by the period param and the drill-down
 * into a bill. It also checks the list refresh, with a returned message, after the bill page
 * closes or deletes.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class AdvertApprovalBillListTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void login() throws IOException {
        runner.exec("data a7/adverts.json");
        runner.exec("user 10");
    }

    private List<String> rows() {
        return ((ListView) runner.current()).rowLines();
    }

    @Test
    void listShowsTheBillsOfPermittedPositionsInTheDefaultStatusesAndRefreshesWithAReturnedText() throws IOException {
        // Bills in the preset statuses are listed when created this week.
        runner.exec("open tsirm_advertbilllist createtime=thisweek");
        // No bill was created this week, so the list opens empty.
        assertEquals(List.of(), rows());
        // Setting bill 8001's create time to now brings it into this week's filter when the list
        // is reopened.
        Store.find("tsirm_advertbill", 8001L).set("createtime", new Date());
        runner.exec("open tsirm_advertbilllist createtime=thisweek");
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("8001: {position.name=Java工程师, billno=000001, billstatus=G"), rows().toString());

        // The bill number link opens the bill in view mode.
        assertTrue(runner.exec("link billno 8001").get(0).endsWith("showForm tsirm_advertbill showType=MainNewTabPage status=VIEW pk=8001 caption=广告申请单"));
        runner.exec("child tsirm_advertbill");
        List<String> closed = runner.exec("close 已处理");
        // Closing the bill page refreshes and reactivates the list, then shows the returned text
        // as a success.
        assertTrue(closed.containsAll(List.of("tsirm_advertbilllist | operation refresh (refresh): success []", "tsirm_advertbilllist | activate",
            "tsirm_advertbilllist | success: 已处理")), closed.toString());
    }

    @Test
    void withoutThePeriodParamNoStatusIsPreset() throws IOException {
        runner.exec("open tsirm_advertbilllist");

        // Without the createtime param, all three bills are listed.
        assertEquals(3, rows().size());
    }

    @Test
    void billOpenedByDoubleClickRefreshesTheListAfterItsDelete() throws IOException {
        runner.exec("open tsirm_advertbilllist");
        // The bill is opened by double click so that its delete reports back to this list.
        runner.exec("dblclick 8003");
        runner.exec("child tsirm_advertbill");
        // The delete runs on the bill page opened from the list row.
        List<String> deleted = runner.exec("item advertdelete");

        assertTrue(deleted.contains("tsirm_advertbilllist | success: 删除成功"), deleted.toString());
        // The deleted bill drops out, leaving two rows.
        assertEquals(2, rows().size());
    }
}
