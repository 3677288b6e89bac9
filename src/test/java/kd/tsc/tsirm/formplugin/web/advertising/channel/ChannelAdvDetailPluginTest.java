/*
 * Tests for the advert detail form tsirm_advertdetailex. A Runner takes text commands and returns
 * the log lines the forms wrote, and Store holds the entities those forms read and change. Before
 * each test, login loads the advert data and then picks user 10. Most tests open an advert first
 * and then act on it through items, tabs and answers. The approval-tab checks leave the Runner on
 * the embedded list page, so the test must switch back to the detail form before it sends further
 * commands.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class ChannelAdvDetailPluginTest {

    /**
     * Error text expected when startadvert is refused by the licence check. It is kept in one
     * constant because the test builds the full log line from it.
     */
    private static final String LICENCE = "许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。";

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own Runner
     * and its own command history.
     */
    private final Runner runner = new Runner();

    /**
     * The data must be loaded before the user is chosen, because the rights checks in the tests
     * run against the loaded records.
     */
    @BeforeEach
    void login() throws IOException {
        runner.exec("data a7/adverts.json");
        runner.exec("user 10");
    }

    @Test
    void detailShowsItsTextsActsAndModifiesThroughTheApprovalBill() throws IOException {
        // Opens advert 7001 read-only. The assertions that follow read the model values and the
        // setVisible and setText lines written while the form loaded.
        List<String> open = runner.exec("open tsirm_advertdetailex pk=7001 status=VIEW");
        assertEquals("Java工程师（官网）", runner.current().getModel().getValue("title_name").toString());
        assertEquals("Java工程师（P001）", runner.current().getModel().getValue("position_name"));
        assertTrue(open.containsAll(List.of("tsirm_advertdetailex | setVisible false: channeldisableflex",
            "tsirm_advertdetailex | setText title_reward: 2000/人", "tsirm_advertdetailex | setText currencysign: ¥")), open.toString());

        // Marking the advert urgent writes isurgent to the stored advert and shows the unurgent
        // button. The check on the next line reads both.
        List<String> urgent = runner.exec("item urgent");
        assertTrue(urgent.contains("tsirm_advertdetailex | success: 广告急招成功。"));
        assertTrue(Store.find("tsirm_advertdetailex", 7001L).getBoolean("isurgent") && urgent.contains("tsirm_advertdetailex | setVisible true: unurgent"));
        // The licence check runs first, so startadvert logs the error and is then cancelled, with
        // nothing else in the log.
        assertEquals(List.of("tsirm_advertdetailex | error: " + LICENCE, "tsirm_advertdetailex | operation startadvert cancelled"),
            runner.exec("item startadvert"));
        // Switching to the approval tab embeds a bos_list of tsirm_advapprovaltab in a container.
        // approvalTab then reads that list.
        List<String> tab = runner.exec("tab tabap tabadvertaudit");
        assertTrue(tab.get(0).contains("showForm bos_list billFormId=tsirm_advapprovaltab showType=InContainer"), tab.toString());
        assertEquals(List.of("8001"), approvalTab());
        // Links advert 7001 to bill 8004 directly in Store. Bill 8004 only appears in the tab
        // after a refresh, which shows that the list reloads from Store.
        Store.find("tsirm_advertbill", 8004L).getDynamicObjectCollection("adverts").addNew().set("fbasedataid", Store.find("tsirm_advertdetailex", 7001L));
        // approvalTab left the Runner on bos_list, so the refresh must be sent to the detail form
        // again.
        runner.exec("page tsirm_advertdetailex");
        assertTrue(runner.exec("op refresh").contains("tsirm_advertdetailex | sendFormAction bos_list"));
        assertEquals(List.of("8001", "8004"), approvalTab());
        // Back to the detail form, since the previous approvalTab call moved the Runner to the
        // list.
        runner.exec("page tsirm_advertdetailex");
        // The channel needs approval: its returned bill 8001 takes the change.
        assertTrue(runner.exec("item edit").contains("tsirm_advertdetailex | showForm tsirm_advertbill showType=MainNewTabPage status=EDIT pk=8001 caption=广告申请单"));
        // Opening bill 8001 for the change leaves its status at A.
        assertEquals("A", Store.find("tsirm_advertbill", 8001L).getString("billstatus"));
    }

    @Test
    void modifyInPlaceUnderTheLockThenSaveStartsTheApproval() throws IOException {
        // Advert 7004 shows channeldisableflex, the opposite of advert 7001 in the first test.
        assertTrue(runner.exec("open tsirm_advertdetailex pk=7004 status=VIEW").contains("tsirm_advertdetailex | setVisible true: channeldisableflex"));
        // waitpubmodify switches the form to EDIT and takes the lock that user 11 runs into at the
        // end of this test.
        assertTrue(runner.exec("item waitpubmodify").contains("tsirm_advertdetailex | setStatus EDIT"));
        runner.exec("set fullname Java工程师（春招）");
        List<String> log = runner.exec("item savewithnoaudit");

        DynamicObject advert = Store.find("tsirm_advertdetailex", 7004L);
        assertEquals("Java工程师（春招）", advert.getString("fullname"));
        // The save records the new bill on the advert as approvalid, and that bill is in status B.
        assertEquals("B", Store.find("tsirm_advertbill", advert.getLong("approvalid")).getString("billstatus"));
        assertTrue(log.containsAll(List.of("tsirm_advertdetailex | success: 发起审批成功。", "tsirm_advertdetailex | showForm tsirm_advertbill "
            + "showType=MainNewTabPage status=VIEW pk=" + advert.getLong("approvalid") + " caption=广告申请单 params={from=发起审批。}")), log.toString());
        runner.exec("tab tabap tabadvertaudit");
        assertEquals(List.of(advert.getString("approvalid")), approvalTab());

        // The lock taken by waitpubmodify is still held after the save, so another user opening
        // the same advert only gets a tip naming the holder.
        runner.exec("user 11");
        runner.exec("open tsirm_advertdetailex pk=7004 status=VIEW");
        assertEquals(List.of("tsirm_advertdetailex | tip: “李娜”正在修改该数据，请稍后再试。"), runner.exec("item waitpubmodify"));
    }

    /** The bills the approval tab lists. */
    private List<String> approvalTab() throws IOException {
        runner.exec("page bos_list");
        return runner.exec("rows").stream().map(row -> row.substring(0, row.indexOf(':'))).toList();
    }

    @Test
    void savingStartsNoApprovalForAnOperatorWithoutTheAdvertsOrg() throws IOException {
        // User 12 lacks the right over the advert's organisation, so the save is cancelled after
        // the error.
        runner.exec("user 12");
        runner.exec("open tsirm_advertdetailex pk=7004 status=EDIT");

        assertEquals(List.of("tsirm_advertdetailex | error: 你没有该广告所属组织的权限，不能发起审批。", "tsirm_advertdetailex | operation savewithnoaudit cancelled"),
            runner.exec("item savewithnoaudit"));
    }

    @Test
    void closingAfterChangesInViewAsksFirst() throws IOException {
        runner.exec("open tsirm_advertdetailex pk=7001 status=VIEW");
        // Changing a field in VIEW mode still counts as a change, so close asks for confirmation
        // and lists the changed field.
        runner.exec("set enddate 2024-12-31");

        assertEquals(List.of("tsirm_advertdetailex | confirm OKCancel datachange: 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。 | 单据头变动字段：结束日期 "
            + "{Yes=直接退出, Cancel=返回编辑}"), runner.exec("item close"));
        assertTrue(runner.exec("answer Yes").contains("tsirm_advertdetailex | close"));
    }

    @Test
    void toDoOpensOnlyWithTheQueryRightAndTheDataRule() throws IOException {
        // appId=wftask opens the form as a to-do. Advert 7001 passes; 7005 fails the data rule for
        // user 10, and user 12 fails the query function right on 7001.
        assertTrue(runner.exec("open tsirm_advertdetailex appId=wftask pk=7001 pkId=7001").get(0).startsWith("tsirm_advertdetailex | open "));
        assertEquals(List.of("tsirm_advertdetailex | open cancelled: 你没有“招聘广告”的“查询”数据权限，请联系管理员。"),
            runner.exec("open tsirm_advertdetailex appId=wftask pk=7005 pkId=7005"));
        runner.exec("user 12");
        assertEquals(List.of("tsirm_advertdetailex | open cancelled: 你没有“招聘广告”的“查询”功能权限，请联系管理员。"),
            runner.exec("open tsirm_advertdetailex appId=wftask pk=7001 pkId=7001"));
    }
}
