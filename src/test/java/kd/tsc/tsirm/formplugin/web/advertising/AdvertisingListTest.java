/*
 * Covers the two advert list variants a and b: their opening filters and data scope, and the
 * filters put on F7 selectors. It also covers the row actions with their selection limits and
 * messages, and the drill-downs to advert, bill and position.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class AdvertisingListTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void login() throws IOException {
        runner.exec("data a7/adverts.json");
        runner.exec("user 10");
    }

    /**
     * The cast holds only while a list page is current.
     */
    private List<String> rows() {
        return ((ListView) runner.current()).rowLines();
    }

    @Test
    void listOpensWithItsDefaultFiltersNarrowedSelectorsAndPackagedCells() throws IOException {
        // The list opens with advertstatus S and D and position 500 as initial filter params.
        runner.exec("open tsirm_adverttplexlista_list advertstatus=\"S,D\" positionid=500");

        // 7002 (channel 1160) and 7006 (1190) are left out of list a, 7005 is of an org without the right.
        assertEquals(2, rows().size());
        // An empty refresh time is packaged as an empty value, so the row ends in "refreshtime=".
        assertTrue(rows().get(0).startsWith("7001: ") && rows().get(0).contains("refreshtime=}"), rows().get(0));
        // Advert 7003 has no bill number, so that cell is empty.
        assertTrue(rows().get(1).startsWith("7003: ") && rows().get(1).contains("advbillno=, "), rows().get(1));
        // The business org selector is narrowed to the single org id 1.
        assertEquals(List.of("filters: [id in [1]]"), runner.exec("f7 advertbuorg.name"));
        // The recruitment scene selector keeps only enabled scenes of category 1030.
        assertEquals(List.of("filters: [(recruitmentcategory.fbasedataid in 1030 and enable = 1)]"), runner.exec("f7 recruscene.number"));
    }

    @Test
    void listBKeepsTheChannelsListALeavesOut() throws IOException {
        runner.exec("open tsirm_adverttplexlistb_list");

        // List b shows 7002 and 7006, both of which list a drops.
        assertTrue(rows().stream().anyMatch(row -> row.startsWith("7002: ")) && rows().stream().anyMatch(row -> row.startsWith("7006: ")));
    }

    @Test
    void rowActionsCheckTheSelectionTellTheResultAndEnablingEndsAtTheLicence() throws IOException {
        runner.exec("open tsirm_adverttplexlista_list");
        // Twenty-one ids are one over the limit of 20 selected rows.
        runner.exec("select 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21");
        assertEquals(List.of("tsirm_adverttplexlista_list | tip: 最多可以选择20条数据执行。"), runner.exec("item top"));
        // An empty select clears the selection, so the next action asks for data to be chosen.
        runner.exec("select");
        assertEquals(List.of("tsirm_adverttplexlista_list | tip: 请选择要执行的数据。"), runner.exec("item urgent"));

        runner.exec("select 7001");
        // Top sets istop on 7001 in the store.
        runner.exec("item top");
        assertTrue(Store.find("tsirm_advertdetailex", 7001L).getBoolean("istop"));
        // The untop result is kept to check its success text and the list refresh that follows.
        List<String> top = runner.exec("item untop");
        assertTrue(!Store.find("tsirm_advertdetailex", 7001L).getBoolean("istop"));
        assertTrue(top.contains("tsirm_adverttplexlista_list | success: 广告取消置顶成功。"), top.toString());
        // The operation is followed by a refresh of the list.
        assertTrue(top.contains("tsirm_adverttplexlista_list | operation refresh (refresh): success []"), top.toString());
        // Enabling is refused with the licence error and reported as a cancelled operation.
        List<String> start = runner.exec("item startadvert");
        assertEquals(List.of("tsirm_adverttplexlista_list | error: 许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
            "tsirm_adverttplexlista_list | operation startadvert cancelled"), start);
    }

    @Test
    void drillDownsOpenTheAdvertItsBillAndItsPosition() throws IOException {
        runner.exec("open tsirm_adverttplexlistb_list");

        // A double click opens the advert in view mode.
        assertTrue(runner.exec("dblclick 7001").get(0).endsWith("showForm tsirm_advertdetailex showType=MainNewTabPage status=VIEW pk=7001 caption=广告-Java工程师（官网）"));
        // The position number link opens the position page of 500 in view mode.
        assertTrue(runner.exec("link position_number 7001").get(0).contains("showForm tsirm_position_view showType=MainNewTabPage status=VIEW pk=500"));
        runner.exec("link advbillno 7002");
        // Advert 7002's bill no longer exists, so the bill page cancels its own opening with a
        // not-found message.
        assertEquals(List.of("tsirm_advertbill | open cancelled: 未找到对应的广告审批单，可能已被删除。"), runner.exec("child tsirm_advertbill"));
        runner.exec("link advbillno 7001");
        runner.exec("child tsirm_advertbill");
        // Closing the bill with a returned text makes the list show that text as a success
        // message.
        List<String> closed = runner.exec("close 已处理");
        assertTrue(closed.contains("tsirm_adverttplexlistb_list | success: 已处理"), closed.toString());
    }
}
