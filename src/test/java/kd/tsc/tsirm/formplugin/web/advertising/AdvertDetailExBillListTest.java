/*
 * Opens the position page and then the card list of position 500 on its unpublished tab. It checks
 * enable, modify and preview on that list against the store and the runner's log.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class AdvertDetailExBillListTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own Runner.
     */
    private final Runner runner = new Runner();

    @BeforeEach
    void openTheUnpublishedTabOfAPosition() throws IOException {
        // The shared advert data set is loaded before logging in as user 10.
        runner.exec("data a7/adverts.json");
        runner.exec("user 10");
        // The position page is opened first so that the list has a parent page to send its form
        // action to.
        runner.exec("open tsirm_position_view pk=500");
        runner.exec("open tsirm_advertcardlist positionid=500 filterState=noPublish");
    }

    @Test
    void enablingPublishesTheAdvertRecountsThePositionAndRefreshesTheTabs() throws IOException {
        List<String> rows = ((ListView) runner.current()).rowLines();
        assertEquals(3, rows.size());
        // Row 7007 shows reward and reward points with their units appended.
        assertTrue(rows.get(2).startsWith("7007: ") && rows.get(2).contains("reward=3000/月, rewardpoint=20积分"), rows.get(2));

        runner.exec("select 7006");
        // The runner's log of the enable click is kept for the message checks below.
        List<String> log = runner.exec("click startadvert");

        assertEquals("S", Store.find("tsirm_advertdetailex", 7006L).getString("advertstatus"));
        DynamicObject position = Store.find("tsirm_position", 500L);
        // After enabling 7006, the position's published, error and stopped advert counts read 4, 1
        // and 0.
        assertEquals(List.of(4L, 1L, 0L), List.of(position.get("succadvcount"), position.get("erradvcount"), position.get("stopadvcount")));
        // Enabling reports success and sends a form action both to the position page and to the
        // list itself.
        assertTrue(log.containsAll(List.of("tsirm_advertcardlist | success: 广告启用成功。", "tsirm_advertcardlist | sendFormAction tsirm_position_view",
            "tsirm_advertcardlist | sendFormAction tsirm_advertcardlist")), log.toString());
        // The tab drops from three rows to two because 7006 is no longer unpublished.
        assertEquals(2, ((ListView) runner.current()).rowLines().size());
    }

    @Test
    void modifyEditsInPlaceWithoutApprovalElseOpensANewApprovalBill() throws IOException {
        runner.exec("select 7004");
        // Advert 7004 is edited in place, so modify opens the advert itself in edit mode.
        assertTrue(runner.exec("click modify").contains(
            "tsirm_advertcardlist | showForm tsirm_advertdetailex showType=MainNewTabPage status=EDIT pk=7004 caption=广告-Java工程师（招聘网站）"));

        runner.exec("select 7007");
        // Advert 7007 goes through approval, so a new bill is created instead.
        List<String> log = runner.exec("click waitpubmodify");

        // The new bill's id is read from the advert's approvalid, and that bill is stored with
        // status A.
        long billId = Store.find("tsirm_advertdetailex", 7007L).getLong("approvalid");
        assertEquals("A", Store.find("tsirm_advertbill", billId).getString("billstatus"));
        // The bill opens in edit mode with waitpubmodify=1 among its params.
        assertTrue(log.contains("tsirm_advertcardlist | showForm tsirm_advertbill showType=MainNewTabPage status=EDIT pk=" + billId
            + " caption=广告申请单 params={waitpubmodify=1}"), log.toString());
    }

    @Test
    void previewShowsTheFirstSelectedAdvert() throws IOException {
        runner.exec("select 7004 7007");

        // With two rows selected, preview opens only the first, 7004, and then clears the list
        // selection.
        assertEquals(List.of("tsirm_advertcardlist | showForm tsirm_advertpreview showType=MainNewTabPage status=ADDNEW caption=广告预览 params={advertId=7004}",
            "tsirm_advertcardlist | clearSelection"), runner.exec("click advpreview"));
    }
}
