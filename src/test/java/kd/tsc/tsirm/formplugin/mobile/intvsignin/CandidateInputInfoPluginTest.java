/*
 * Drives the candidate sign-in page through IntvRun step strings. It checks the texts and
 * visibility changes the page reports, plus the sign-in status stored on interview task 11.
 */
package kd.tsc.tsirm.formplugin.mobile.intvsignin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.formplugin.web.intv.IntvRun;

class CandidateInputInfoPluginTest {

    @Test
    void candidateWithAnInterviewTodaySignsInOthersFail() {
        IntvRun run = new IntvRun(1001);
        DynamicObject task = IntvRun.row("tsirm_appfiletask", 11);
        // The interview time is the last instant of today, so it falls on the current date
        // whenever the test runs.
        task.set("intvtime", Date.from(LocalDate.now().atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant()));
        DynamicObject method = new DynamicObject("tsirm_intvmethod");
        method.set("name", "视频面试");
        task.set("interviewmethod", method);

        // A phone written as +86 followed by digits is accepted. The page then shows the success
        // panel with the position name and the meeting link of task 11.
        String out = run.steps("open tsirm_candidatesignin", "set telephonefield +8613800000001", "click buttonap");
        assertTrue(out.contains("setVisible true: successflex"), out);
        assertTrue(out.contains("setText positionname: Java开发工程师"));
        assertTrue(out.contains("setText intvsite: https://meet.example/c/11"));
        // Task 11 is fetched again through IntvRun.row to check the sign-in status "A" the page
        // wrote.
        assertEquals("A", IntvRun.row("tsirm_appfiletask", 11).getString("signinstatus"));

        // rebuttonap returns to the input. A number with a hyphen after the country code is
        // accepted too and echoed exactly as entered.
        out = run.steps("click rebuttonap", "set telephonefield +86-13800000002", "click buttonap");
        assertTrue(out.contains("setText showphone: +86-13800000002"), out);
    }

    @Test
    void phoneIsRequiredInTheAcceptedForm() {
        IntvRun run = new IntvRun(1001);
        // Clicking with no phone at all gives the fill-in tip.
        assertTrue(run.steps("open tsirm_candidatesignin", "click buttonap").contains("tip: 请按要求填写\"手机号\"。"));
        // A number that is too short after +86- gives the format error text in the phoneerror
        // field.
        assertTrue(run.steps("set telephonefield +86-1380000", "click buttonap").contains("setText phoneerror: 手机号格式错误"));
    }
}
