/*
 * Checks the standard-resume detail page. Opening it by resume id sets the caption and opens its
 * embedded pages; a blacklisted resume loses the store, recommend and history parts, and a missing
 * or deleted resume cancels the open. Storing to a talent pool goes through a picker whose confirm
 * saves reserve rows and an operation record. It is refused for a departed employee, a deleted
 * pool or a user without the right. Recommending to a position stops at a licence limit or a
 * missing right, whether the item is clicked or picked positions come back in the close callback.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class CandidateDetailPagePluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private List<String> open(String args) throws IOException {
        return runner.exec("open tsirm_stdrsmdetailpage " + args);
    }

    @Test
    void detailOpensWithCaptionAndItsPages() throws IOException {
        List<String> lines = open("id=301 formId=tsirm_stdrsm_onjob");

        // The caption joins the resume kind with the candidate's name.
        assertEquals("标准简历-张伟", runner.current().getFormShowParameter().getCaption());
        for (String page : new String[]{"tsirm_head_template", "tsirm_stdrsm_detail", "tsirm_stdrsmhis_record", "tsirm_reserverelist",
            "tsirm_applyrecord_list", "tsirm_stdrsm_or"}) {
            assertTrue(has(lines, page + " | open " + page), page);
        }
        // A resume that is not on the blacklist hides the remove-from-blacklist button.
        assertTrue(has(lines, "setVisible false: btn_remove_blacklist"));
    }

    @Test
    void captionAndPagesFollowTheResume() throws IOException {
        open("id=302 formId=tsirm_stdrsm_dimi");
        // Opening resume 302 ends with id 301 in the custom params, so the page switches to resume
        // 301.
        assertEquals((Object) 301L, runner.current().getFormShowParameter().getCustomParam("id"));
        runner.exec("close");

        List<String> blacklisted = open("id=303 formId=tsirm_stdrsm_onjob");
        // The blacklisted resume's caption uses the blacklist prefix and cuts the long name short
        // with an ellipsis.
        assertEquals("黑名单-欧阳娜娜欧阳娜娜...", runner.current().getFormShowParameter().getCaption());
        assertTrue(has(blacklisted, "setVisible false: tabap3, savetalent, selectposition"));
        assertFalse(has(blacklisted, "open tsirm_stdrsmhis_record"));
        runner.exec("close");

        // With isSimpleStdRsm set to "1" and no formId, the same resume gets the standard prefix
        // instead of the blacklist one.
        open("id=303 isSimpleStdRsm=\"1\"");
        assertEquals("标准简历-欧阳娜娜欧阳娜娜...", runner.current().getFormShowParameter().getCaption());
    }

    @Test
    void missingOrDeletedResumeCancelsTheOpen() throws IOException {
        // Resume 305 and the unknown id 399 both cancel with the not-found message, while an empty
        // argument cancels with the missing-info message.
        assertTrue(has(open("id=305"), "open cancelled: 该候选人不存在或已被删除。"));
        assertTrue(has(open("id=399"), "open cancelled: 该候选人不存在或已被删除。"));
        assertTrue(has(open(""), "open cancelled: 缺少候选人信息，无法打开详情。"));
    }

    @Test
    void storeToPoolSavesTheRecordAndLeavesTheAllocatedPool() throws IOException {
        open("id=301 formId=tsirm_stdrsm_onjob");
        // The item opens the talent pool tree picker bound to the on-job pool bill.
        assertTrue(has(runner.exec("item savetalent"), "showForm tsirm_talenttreelistf7 billFormId=tsirm_talentpoolmgt_onjob"));
        runner.exec("child");
        runner.exec("select 2001");
        // Confirming pool 2001 reports success, refreshes the embedded reserve list, leaves one
        // reserve row for resume 301 in that pool and writes one operation record.
        List<String> lines = runner.exec("click btnok");

        assertTrue(has(lines, "success: 储备成功。"));
        assertTrue(has(lines, "tsirm_reserverelist | operation refresh"));
        List<String> held = Store.rows("tsirm_reservere").stream().filter(row -> row.getLong("stdrsm_id") == 301L)
            .map(row -> row.getLong("talentpool_id") + "").collect(Collectors.toList());
        assertEquals(List.of("2001"), held);
        assertEquals(1, Store.rows("tsirm_stdrsmoprecord").size());
    }

    @Test
    void eachPagesToolbarActsOnItsOwnPage() throws IOException {
        // After a second detail page is opened, going back to the parent must send the toolbar
        // item to the first page, whose own log gets the picker.
        open("id=301 formId=tsirm_stdrsm_onjob");
        BaseView first = runner.current();
        open("id=302 formId=tsirm_stdrsm_dimi");
        runner.exec("parent");
        runner.exec("item savetalent");
        assertTrue(has(first.getLog(), "showForm tsirm_talenttreelistf7"), first.getLog().toString());
    }

    @Test
    void storeIsRefusedOrReported() throws IOException {
        // Resume 304's employee has left, so the item shows an error and its storetotalentpool
        // operation is cancelled.
        open("id=304 formId=tsirm_stdrsm_onjob");
        List<String> departed = runner.exec("item savetalent");
        assertTrue(has(departed, "error: 该员工已离职，操作失败。"));
        assertTrue(has(departed, "operation storetotalentpool cancelled"));
        runner.exec("close");

        open("id=301 formId=tsirm_stdrsm_onjob");
        runner.exec("item savetalent");
        runner.exec("child");
        // Pool 2002 is deleted: picked alone it gives an error outright, and picked with 2003 it
        // gives a one-success, one-failure tally naming 2002.
        runner.exec("select 2002");
        assertTrue(has(runner.exec("click btnok"), "error: 所选人才库已被删除，请联系管理员。"));
        runner.exec("item savetalent");
        runner.exec("child");
        runner.exec("select 2003 2002");
        assertTrue(has(runner.exec("click btnok"), "title=共2条数据，成功1条，失败1条。, errorMsgs=[人才库（2002）已被删除或禁用。]"));
        runner.exec("close");

        // User 11 lacks the store right and fails at the operation's permission check.
        runner.exec("user 11");
        open("id=301 formId=tsirm_stdrsm_onjob");
        assertTrue(has(runner.exec("item savetalent"), "operationResult: failed: 无“storetotalentpooldetailright”操作的权限。"));
    }

    @Test
    void recommendEndsAtTheLicenceRefusal() throws IOException {
        open("id=301 formId=tsirm_stdrsm_onjob");
        // As user 10 the licence limit is hit and the position picker never opens; user 11 gets
        // the missing-right error instead.
        List<String> lines = runner.exec("item selectposition");

        assertTrue(has(lines, "error: 许可占用数量已超过购买数量上限"));
        assertFalse(has(lines, "showForm tsirm_positionlistf7"));

        runner.exec("user 11");
        assertTrue(has(runner.exec("item selectposition"), "error: 您没有推荐到职位的权限"));
    }

    @Test
    void positionsPickedAreCheckedAgainBeforeSaving() throws IOException {
        open("id=301 formId=tsirm_stdrsm_onjob");
        // Builds the picker result by hand, one selected row for position 401, and passes it to
        // the first plugin's closedCallBack under the selectposition action key.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(401L));
        ClosedCallBackEvent picked = new ClosedCallBackEvent(runner.current(), "selectposition", rows);

        runner.current().getPlugins().get(0).closedCallBack(picked);
        // The picked position is checked again, so the licence error appears, tsirm_appfile holds
        // two rows, and the apply record list is still sent a form action.
        assertTrue(has(runner.current().getLog(), "error: 许可占用数量已超过购买数量上限"));
        assertEquals(2, Store.rows("tsirm_appfile").size());
        assertTrue(has(runner.current().getLog(), "sendFormAction tsirm_applyrecord_list"));

        // User 12 lacks the recommend operation right, so the same callback fails at the
        // permission check.
        runner.exec("user 12");
        runner.current().getPlugins().get(0).closedCallBack(picked);
        assertTrue(has(runner.current().getLog(), "operationResult: failed: 无“recommdtopositiondetailright”操作的权限。"));
    }
}
