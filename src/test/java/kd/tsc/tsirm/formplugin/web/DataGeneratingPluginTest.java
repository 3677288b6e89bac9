/*
 * Feeds the data generating page entity keys, counts and ids through the runner. It checks which
 * rows the store gains and what the page prints to standard error.
 */
package kd.tsc.tsirm.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class DataGeneratingPluginTest {

    @Test
    void inAGenerationAccountTheJobsWriteTheDataAndTheLicenceRefusalIsOnlyLogged() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        runner.exec("open tsirm_datagenerating");
        runner.exec("set entitykey tsirm_position");
        runner.exec("set number 4");
        runner.exec("set jobcount 2");
        runner.exec("click buttonap");
        // Before the account switch the click writes nothing, so only the two positions already in
        // the store remain.
        assertEquals(2, Store.rows("tsirm_position").size());

        // After this account switch the same click, with number 4, appends four positions named
        // with indexes 0 to 3 in order.
        runner.exec("account 1743620526296796160");
        runner.exec("click buttonap");
        assertEquals(List.of("测试职位0", "测试职位1", "测试职位2", "测试职位3"),
            Store.rows("tsirm_position").stream().skip(2).map(position -> position.getString("name")).toList());

        runner.exec("set entitykey tsirm_appfile_viewm");
        runner.exec("set positionstr 8001,8002");
        runner.exec("set employeeid 101");
        runner.exec("click buttonap");
        // The first six application files were present before. Number 4 over two positions gives
        // two files per position, in the order the positions are listed.
        List<DynamicObject> generated = Store.rows("tsirm_appfile").stream().skip(6).toList();
        assertEquals(List.of(8001L, 8001L, 8002L, 8002L), generated.stream().map(file -> file.getLong("position.id")).toList());
        assertTrue(generated.stream().allMatch(file -> "周运营".equals(file.getString("name")) && "A".equals(file.getString("filestatus"))));
        // Each generated resume carries the same full name and the employee id 101 set above.
        assertTrue(generated.stream().allMatch(file -> "周运营".equals(file.getString("stdrsm.fullname")) && file.getLong("stdrsm.empid") == 101L));

        runner.exec("set entitykey tsirm_appfile_view");
        // Standard error is swapped for a UTF-8 buffer and restored in finally, so a failing
        // assertion does not leave the stream redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true, StandardCharsets.UTF_8));
        try {
            // The click returns no page messages; the licence refusal shows up only in the log.
            assertEquals(List.of(), runner.exec("click buttonap"));
        } finally {
            System.setErr(err);
        }
        List<String> lines = logged.toString(StandardCharsets.UTF_8).lines().toList();
        // The click is expected to log exactly 601 lines.
        assertEquals(601, lines.size());
        // Only the start of the first line is fixed, because the id list it prints runs on past
        // its first entry.
        assertTrue(lines.get(0).startsWith("DataGeneratingPlugin: updateUsedCertCountMap:{DATA={infoType=FORBIDDEN}, EXCEPTID=[], "
            + "STATE=FAIL, NEXISTID=[1000000000000300000, "), lines.get(0));
    }
}
