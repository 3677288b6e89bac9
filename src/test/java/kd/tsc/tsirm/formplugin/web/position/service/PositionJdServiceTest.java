/*
 * Checks the JD assistant on a position bill opened from the view page of position 8001. The gptjd
 * control gets its status from the bill, and a click starts a side-bar process whose parameters
 * are built from the bill's fields. A data file that turns the feature off hides the control and
 * makes a click do nothing.
 */
package kd.tsc.tsirm.formplugin.web.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

/** The AI JD assistant on a position bill opened from a position's page. */
class PositionJdServiceTest {

    private Runner runner;

    @BeforeEach
    void load() throws IOException {
        runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
        // The position view opened here is the parent page of each bill opened later; the side bar
        // is set up on that parent.
        runner.exec("open tsirm_position_view pk=8001 status=VIEW positionid=8001");
    }

    /**
     * Returns the first line that starts a process, or an empty string, so contains checks on a
     * click that started nothing are simply false.
     */
    private String started(List<String> out) {
        return out.stream().filter(line -> line.startsWith("gai startProcessInSideBar")).findFirst().orElse("");
    }

    @Test
    void aNamedBillStartsTheJdProcessWithItsParameters() throws IOException {
        List<String> opened = runner.exec("open tsirm_positionbill status=ADDNEW");
        // The control shows with pageStatus=view until the bill gets a name, and then switches to
        // edit.
        assertTrue(opened.contains("tsirm_positionbill | setVisible true: gptjd"));
        assertTrue(opened.stream().anyMatch(line -> line.startsWith("tsirm_positionbill | setData gptjd: ") && line.contains("pageStatus=view")));
        assertTrue(runner.exec("set name 数据工程师").get(0).contains("pageStatus=edit"));
        // Each of these fields feeds one part of var001 below.
        for (String step : List.of("set recruitnum 2", "set reccategory 1030", "set education 4001", "set workaddrs 5001",
            "set workexpdown 3", "set workexpup 5", "set createorg 1")) {
            runner.exec(step);
        }
        List<String> out = runner.exec("custom gptjd click");
        // The side bar is set up on the parent page's id, while the process gets the bill's own
        // page id as pageId.
        assertTrue(out.get(0).startsWith("gai sideBarInit " + runner.current().getParentView().getPageId() + " {\"selectedProcessId\":1931212345359480832"));
        String params = started(out);
        assertTrue(params.startsWith("gai startProcessInSideBar 1931212345359480832 生成招聘JD信息: {pageId=" + runner.current().getPageId() + ", var001="), params);
        // var001 holds one label:value; part for each filled field, with the two experience bounds
        // joined as 3-5; var002 holds the name of org 1.
        for (String part : List.of("招聘类型：社会招聘;", "招聘职位名称：数据工程师;", "招聘人数：2人;", "学历要求：本科;", "工作地：深圳;", "工作年限要求：3-5年;", ", var002=总部}")) {
            assertTrue(params.contains(part), part);
        }
    }

    @Test
    void educationIsTheBillsEducationOrNoLimitAndTheSwitchOffStartsNothing() throws IOException {
        runner.exec("open tsirm_positionbill status=ADDNEW");
        runner.exec("set name 数据工程师");
        // With no education and no no-limit switch, var001 has no education part; with the switch
        // on it gets the no-limit text.
        assertTrue(!started(runner.exec("custom gptjd click")).contains("学历要求"));
        runner.exec("set isedulimit true");
        assertTrue(started(runner.exec("custom gptjd click")).contains("学历要求：不限;"));
        // A stored bill with no education holds the field all the same.
        runner.exec("open tsirm_positionbill pk=9004");
        assertTrue(started(runner.exec("custom gptjd click")).contains("学历要求：不限;"));

        // With ai-off data the control is hidden when the bill opens, and a click logs nothing.
        runner.exec("data a6/ai-off.json");
        List<String> out = runner.exec("open tsirm_positionbill status=ADDNEW positionsnap=9501");
        assertTrue(out.contains("tsirm_positionbill | setVisible false: gptjd"));
        assertEquals(List.of(), runner.exec("custom gptjd click"));
    }
}
