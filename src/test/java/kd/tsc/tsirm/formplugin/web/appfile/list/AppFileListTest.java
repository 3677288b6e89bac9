/*
 * Holds recruiter, the start point that other test classes share, and visible, which parses
 * setVisible log lines into sorted key lists. The tests open the candidate lists
 * tsirm_appfilelistc and tsirm_appfilelistm for process 3001. They check which buttons and columns
 * the chosen stage shows, the printed rows, and what the row links open.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

public class AppFileListTest {

    /**
     * Loads the a8 candidate data and logs in as user 10. Other test classes call this, so
     * changing the data or the user affects them too.
     */
    public static Runner recruiter() throws IOException {
        Runner runner = new Runner();
        runner.exec("data a8/appfiles.json");
        runner.exec("user 10");
        return runner;
    }

    /** The keys a "setVisible" line of the form shows or hides, sorted. */
    static List<String> visible(List<String> out, String form, boolean shown, String firstKey) {
        String prefix = form + " | setVisible " + shown + ": ";
        return out.stream().filter(line -> line.startsWith(prefix) && line.contains(firstKey)).findFirst()
            .map(line -> List.of(line.substring(prefix.length()).split(", ")).stream().sorted().toList()).orElse(List.of());
    }

    @Test
    void theStageChosenSetsTheButtonsAndColumnsAndTheRowsShowCountsLocksAndYears() throws IOException {
        Runner runner = recruiter();
        // recruitProcId is passed as a quoted string and recrustg as a number.
        List<String> open = runner.exec("open tsirm_appfilelistc recruitProcId=\"3001\" recrustg=5102");

        assertEquals(List.of("fifbnum1", "fifbnum2", "fifbnum3", "fifbnum4", "fifbnum5", "fifbpic1", "fifbpic2", "fifbpic3",
            "fifbpic4", "fifbpic5"), visible(open, "tsirm_appfilelistc", false, "fifbnum1"));
        assertEquals(List.of("baraddtag", "baranalysisresadd", "barsendmsg", "bartransferpos"),
            visible(open, "tsirm_appfilelistc", true, "barsendmsg"));
        // Keys ending in 1 arrive on their own setVisible lines, so they are checked by exact line
        // rather than through visible.
        assertTrue(open.contains("tsirm_appfilelistc | setVisible true: baranalysisresadd1"), open.toString());
        assertTrue(open.contains("tsirm_appfilelistc | setVisible false: barremovetag1"), open.toString());

        List<String> rows = runner.exec("rows");
        // Feedback counts without data print as empty values. Working years print as text such as
        // 5年.
        assertEquals("9001: {name=陈一, positionnumbername=0001-Java开发工程师, showworkingyears=5年, flowlockstatus=null, "
            + "fifbnum1=1, fifbpic1=1, fifbnum2=1, fifbpic2=2, fifbnum3=, fifbpic3=, fifbnum4=1, fifbpic4=4, fifbnum5=, fifbpic5=}", rows.get(0));
        assertTrue(rows.get(1).startsWith("9002: {name=林二, positionnumbername=0001-Java开发工程师, showworkingyears=无工作经验, "
            + "flowlockstatus=1,"), rows.get(1));
        // The lock on 9003 has passed its automatic unlock time.
        assertTrue(rows.get(2).contains("flowlockstatus=null"), rows.get(2));
    }

    @Test
    void theLinksOpenTheLockInfoAndTheFeedbackOfFilesThatHaveThem() throws IOException {
        Runner runner = recruiter();
        runner.exec("open tsirm_appfilelistm recruitProcId=\"3001\" recrustg=5101");

        assertEquals(List.of("tsirm_appfilelistm | showForm tsirm_blacklistdetail showType=Modal status=ADDNEW params={stdRsmId=7001}"),
            runner.exec("link blackliststatus 9001"));
        // A file without a lock or without feedback of that kind gives no output when its link is
        // clicked.
        assertEquals(List.of(), runner.exec("link flowlockstatus 9001"));
        assertEquals(List.of(), runner.exec("link fifbnum2 9002"));
        assertTrue(runner.exec("link fifbnum1 9001").contains("tsirm_appfilelistm | showForm tsirm_filterfeedbackpop showType=NonModal "
            + "status=ADDNEW caption=陈一的反馈详情 params={appFileId=9001}"));

        runner.exec("link flowlockstatus 9002");
        runner.exec("child tsirm_appfileflowlockinfo");
        List<String> shown = runner.exec("show posname locker locktime remaintime");
        assertEquals(List.of("posname = Java开发工程师/POS-00001", "locker = 李面试/limsh", "locktime = 2026-03-10 10:00:00"),
            shown.subList(0, 3));
        // The remaining time depends on the current time, so only its format is checked.
        assertTrue(shown.get(3).matches("remaintime = \\d+天\\d+小时(\\d+分钟)?"), shown.get(3));
    }
}
