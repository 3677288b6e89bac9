/*
 * Checks the apply record list embedded in the detail page of resume 301. It lists the resume's
 * applications, adds those of merged resumes when ismerge is ticked, and links each row to its
 * position view and its application file. A user without the position right gets the error on the
 * detail page. Opening the list with a parent parameter lists the merged resumes at once and hides
 * the ismerge switch.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Runner;

class ApplyRecordPluginTest {

    private final Runner runner = new Runner();

    @BeforeEach
    void openTheDetail() throws IOException {
        runner.exec("data a12/stdrsm.json");
        runner.exec("user 10");
        runner.exec("open tsirm_stdrsmdetailpage id=301 formId=tsirm_stdrsm_onjob");
        runner.exec("page tsirm_applyrecord_list");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Reads the entry rows from the current page's model; the cast needs the field to hold a
     * DynamicObjectCollection.
     */
    private DynamicObjectCollection rows() {
        return (DynamicObjectCollection) runner.current().getModel().getValue("entryentity");
    }

    @Test
    void applicationsOfTheResumeLinkToPositionAndFile() throws IOException {
        // Only the resume's own application shows until ismerge is ticked, which adds a second row
        // at index 1.
        assertEquals(1, rows().size());
        runner.exec("set ismerge true");
        assertEquals("测试工程师", rows().get(1).getString("applyposition"));

        // Row 1 links to position 402, opened read-only in a new tab, and to application file 712,
        // opened for edit.
        assertTrue(has(runner.exec("link applyposition 1"), "showForm tsirm_position_view showType=MainNewTabPage status=VIEW pk=402"));
        assertTrue(has(runner.exec("link checkappfile 1"), "showForm tsirm_appfile_viewm showType=MainNewTabPage status=EDIT pk=712"));
    }

    @Test
    void noPositionRightShowsOnTheDetail() throws IOException {
        // User 11 cannot view the position, so the error goes to the detail page and no position
        // view opens.
        runner.exec("user 11");
        List<String> lines = runner.exec("link applyposition 0");
        assertTrue(has(lines, "tsirm_stdrsmdetailpage | error: 您暂无该职位的查看权限，可联系职位负责人"));
        assertFalse(has(lines, "showForm tsirm_position_view"));
    }

    @Test
    void openedWithAParentPageListsTheMergedResumes() throws IOException {
        // Opening with datastatus "1" and a parent parameter gives both rows at once.
        List<String> lines = runner.exec("open tsirm_applyrecord_list id=301 datastatus=\"1\" parent=\"main\"");
        assertEquals(2, rows().size());
        assertTrue(has(lines, "setVisible false: ismerge"));
    }
}
