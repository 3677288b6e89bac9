/*
 * Tests the process overview tsirm_myrecruprocess. Its nine counts follow the owner and process
 * choices, and a count opens the candidate list that backs it.
 */
package kd.tsc.tsirm.formplugin.web.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;
import kd.tsc.tsirm.formplugin.web.appfile.list.AppFileListTest;

class RecruProcessPluginTest {

    /** The counts the step's last setPageDateValue shows, in the labels' order. */
    private static String counts(List<String> out) {
        List<String> texts = out.stream().filter(line -> line.contains("| setText ")).toList();
        return String.join(" ", texts.subList(texts.size() - 9, texts.size()).stream()
            .map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList());
    }

    @Test
    void theCountsFollowTheChoicesAndACountOpensTheCandidateList() throws IOException {
        Runner runner = AppFileListTest.recruiter();
        // Screening begin/end, interview begin/in/end, hire begin/in, transfer waiting/changing.
        assertEquals("1 0 0 1 0 1 0 1 0", counts(runner.exec("open tsirm_myrecruprocess")));
        // Switching to participant widens the process combo to both processes, with 0 standing for
        // all.
        List<String> everyone = runner.exec("set ownerselect participant");
        assertTrue(everyone.contains("tsirm_myrecruprocess | setComboItems procselect: [0(全部), 3002(销售岗招聘流程), 3001(技术岗招聘流程)]"),
            everyone.toString());
        // Choosing process 3002 recounts for that process only.
        assertEquals("0 1 0 0 0 0 0 0 1", counts(runner.exec("set procselect 3002")));

        List<String> click = runner.exec("click screened");
        assertEquals(List.of("tsirm_myrecruprocess | showForm bos_list billFormId=tsirm_appfile_viewm showType=MainNewTabPage "
            + "status=ADDNEW params={orgIds=[1, 2], isOwner=false, recruitProcId=3002, queryType=102}"), click);
        runner.exec("child");
        // The opened list holds six candidates for this count.
        assertEquals(6, runner.exec("rows").size());
    }
}
