/*
 * Covers the advert approval bill page: edit, save, submit and withdraw with the embedded channel
 * page, and the confirm-then-abandon flow. It also checks the refusals when the stored bill
 * changed, its position is not recruiting, or it is gone.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class AdvertApprovalDetailPluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void login() throws IOException {
        runner.exec("data a7/adverts.json");
        runner.exec("user 10");
    }

    /**
     * Reads the status from the store rather than the page, so the checks see what the operations
     * saved.
     */
    private String stored(long billId) {
        return Store.find("tsirm_advertbill", billId).getString("billstatus");
    }

    @Test
    void billIsEditedSavedWithItsChannelPagesSubmittedAndWithdrawn() throws IOException {
        runner.exec("open tsirm_advertbill pk=8003 status=VIEW");
        // Edit switches the bill page to edit mode.
        assertTrue(runner.exec("item edit").contains("tsirm_advertbill | setStatus EDIT"));
        // Switches to the embedded channel page to change the advert's full name, then back to the
        // bill.
        runner.exec("page tsirm_advertchannel");
        runner.exec("set fullname Java工程师（春招）");
        runner.exec("page tsirm_advertbill");
        // The unsaved change makes close ask OK or Cancel; Cancel keeps the page open for the
        // save.
        assertTrue(runner.exec("item close").get(0).startsWith("tsirm_advertbill | confirm OKCancel datachange: "));
        runner.exec("answer Cancel");

        runner.exec("item save");
        // Saving writes the channel page's values into the bill's advertsnap JSON, with reward and
        // reward points of 0.
        assertEquals("[{\"reward\":0,\"id\":7006,\"fullname\":\"Java工程师（春招）\",\"rewardpoint\":0}]", Store.find("tsirm_advertbill", 8003L).getString("advertsnap"));
        // The page binds again from the bill's snapshot, which the submit keeps.
        runner.exec("page tsirm_advertchannel");
        // The channel page shows the snapshot's name again after the save.
        assertEquals("Java工程师（春招）", runner.current().getModel().getValue("fullname").toString());
        runner.exec("page tsirm_advertbill");
        runner.exec("item submit");
        // Submit sets the stored status to B and keeps the snapshot.
        assertEquals("B", stored(8003L));
        assertTrue(Store.find("tsirm_advertbill", 8003L).getString("advertsnap").contains("春招"));
        // Withdrawing puts the page back in view mode and the stored status back to A.
        assertTrue(runner.exec("item unsubmit").contains("tsirm_advertbill | setStatus VIEW"));
        assertEquals("A", stored(8003L));
    }

    @Test
    void editIsRefusedWhenTheStoredStatusChangedOrThePositionIsNotRecruiting() throws IOException {
        runner.exec("open tsirm_advertbill pk=8003 status=VIEW");
        // The stored status is changed after the page was opened, and edit detects it.
        Store.find("tsirm_advertbill", 8003L).set("billstatus", "B");
        assertEquals(List.of("tsirm_advertbill | tip: 单据状态已变更，请刷新数据。", "tsirm_advertbill | operation edit cancelled"), runner.exec("item edit"));

        runner.exec("open tsirm_advertbill pk=8004 status=VIEW");
        // Bill 8004's position is refused as unaudited or invalid, so edit is cancelled with an
        // error.
        assertEquals(List.of("tsirm_advertbill | error: 广告关联的职位未审核或已失效，不能修改。", "tsirm_advertbill | operation edit cancelled"),
            runner.exec("item edit"));
    }

    @Test
    void deleteOfABillAlreadyGoneIsRefused() throws IOException {
        runner.exec("open tsirm_advertbill pk=8004 status=VIEW");
        // Removing the row from the store after opening makes the delete find no data.
        Store.delete("tsirm_advertbill", 8004L);

        assertEquals(List.of("tsirm_advertbill | error: 数据已不存在。", "tsirm_advertbill | operation advertdelete cancelled"), runner.exec("item advertdelete"));
    }

    @Test
    void abandonAsksFirstThenAbandonsTheReturnedBill() throws IOException {
        runner.exec("open tsirm_advertbill pk=8001 status=VIEW");
        // The first abandon only asks, and the operation is cancelled until the answer comes.
        assertEquals(List.of("tsirm_advertbill | confirm OKCancel abandon: 单据废弃后不能恢复，确认废弃吗？", "tsirm_advertbill | operation abandon cancelled"),
            runner.exec("item abandon"));
        // Answering OK runs the abandon, which turns returned bill 8001 into F.
        runner.exec("answer OK");

        assertEquals("F", stored(8001L));
    }

    @Test
    void abandonAsksAgainAfterAFailedAbandon() throws IOException {
        // The page still holds the submitted bill the store has meanwhile returned: the confirm passes, the operation fails.
        runner.exec("open tsirm_advertbill pk=8002 status=VIEW");
        // The store now holds G while the page still holds B.
        Store.find("tsirm_advertbill", 8002L).set("billstatus", "G");
        runner.exec("item abandon");
        // The abandon operation checks the page's copy, still B, so it fails with the
        // status-changed text.
        assertTrue(runner.exec("answer OK").contains("tsirm_advertbill | operation abandon (donothing): failed: 单据状态已变更，请刷新数据。"));

        // After the failure, a new abandon asks for confirmation again instead of running at once.
        assertTrue(runner.exec("item abandon").get(0).startsWith("tsirm_advertbill | confirm OKCancel abandon: "));
    }
}
