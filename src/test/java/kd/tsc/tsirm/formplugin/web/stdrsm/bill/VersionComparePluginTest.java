/*
 * Checks the version compare form opened from the history record page of resume 301 to adopt
 * version 2 when three versions exist. The tip and current-version labels show both numbers. OK
 * asks the history page to run its donothing operation, refreshes the head template and closes. A
 * user without the view right gets an error and no operation runs.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class VersionComparePluginTest {

    private final Runner runner = new Runner();

    /**
     * Output of the open done in setup, kept so the first test can check the labels drawn at open.
     */
    private List<String> opened;

    @BeforeEach
    void openOverTheHistory() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
        runner.exec("open tsirm_stdrsmdetailpage id=301 formId=tsirm_stdrsm_onjob");
        // The history page is made current so the compare form opens from it and OK can send that
        // page its operation.
        runner.exec("page tsirm_stdrsmhis_record");
        opened = runner.exec("open tsirm_versioncompare stdRsmId=301 vid=9002 selectedVersion=2 total_version=3");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void adoptingAVersionAsksTheHistoryAndRefreshesTheHead() throws IOException {
        assertTrue(has(opened, "setText tipslabel: 引用V2 版本生成最新版本"));
        assertTrue(has(opened, "setText currentversion: ( V3 版本)"));
        assertTrue(has(opened, "tsirm_compare_version | open tsirm_compare_version"));

        List<String> lines = runner.exec("click btnok");
        assertTrue(has(lines, "tsirm_stdrsmhis_record | operation donothing"));
        assertTrue(has(lines, "tsirm_head_template | operation refresh"));
        assertTrue(has(lines, "tsirm_versioncompare | close"));
    }

    @Test
    void withoutTheViewRightThePageStays() throws IOException {
        // Switching to user 12 after the open makes the view right fail when OK is clicked.
        runner.exec("user 12");
        List<String> lines = runner.exec("click btnok");
        assertTrue(has(lines, "error: 您没有该候选人的查看权限。"));
        assertTrue(lines.stream().noneMatch(line -> line.contains("operation")));
    }
}
