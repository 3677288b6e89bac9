/*
 * Checks the delivery record list opened as a child of resume 301's detail page through its
 * view-delivery item. It lists the resume's deliveries, adds those of merged resumes when ismerge
 * is ticked, and the view-resume link opens the delivery details in a drawer 60% wide. A user
 * without the view right, or a resume whose data status has changed, gets an error instead, and
 * the status change also closes the detail page.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

class DeliveryRecordListPluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void openFromTheDetail() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
        runner.exec("open tsirm_stdrsmdetailpage id=301 formId=tsirm_stdrsm_onjob");
        runner.exec("item btn_viewdelivery");
        runner.exec("child");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Counts the entry rows of the current page.
     */
    private int rows() {
        return ((DynamicObjectCollection) runner.current().getModel().getValue("entryentity")).size();
    }

    @Test
    void deliveriesOfTheResumeAndItsMergedOnesOpenInADrawer() throws IOException {
        assertEquals("tsirm_delivery_record", runner.current().getFormShowParameter().getFormId());
        assertEquals(1, rows());
        runner.exec("set ismerge true");
        assertEquals(2, rows());

        // Row 1 is the merged resume's delivery; its caption marks it as the old resume and it
        // opens details id 812.
        assertTrue(has(runner.exec("link viewresume 1"),
            "showForm tsirm_rdeliverydetails showType=PageDrawer status=ADDNEW caption=张伟(旧)简历 style=width=60% params={id=812}"));
        assertTrue(has(runner.exec("child tsirm_rdeliverydetails"), "tsirm_rdeliverydetails | open tsirm_rdeliverydetails"));
    }

    @Test
    void noViewRightOrAChangedStatusOpensNothing() throws IOException {
        runner.exec("user 12");
        assertTrue(has(runner.exec("link viewresume 0"), "tsirm_stdrsmdetailpage | error: 您没有该候选人的查看权限。"));

        runner.exec("user 10");
        // Setting datastatus to "2" in the Store makes the link find a changed status on its next
        // check.
        Store.find("tsirm_stdrsm", 301L).set("datastatus", "2");
        List<String> lines = runner.exec("link viewresume 0");
        assertTrue(has(lines, "error: 该候选人状态已变更，请刷新后重试。"));
        assertTrue(has(lines, "tsirm_stdrsmdetailpage | close"));
    }
}
