/*
 * Checks the position list tsirm_positionlist, built from the positions data as user 10. Each row
 * shows error, success and stop advert counts beside the E, S and D icons. A link on a counted
 * icon opens the advert list filtered by that status, the position and org 1.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class PosListPublishBillListTest {

    @Test
    void eachRowShowsItsAdvertCountsAndOnlyACountedIconOpensTheAdverts() throws IOException {
        Runner runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
        runner.exec("open tsirm_positionlist");
        // Large counts print as 99+, and row 8003's success count prints as empty.
        assertEquals(List.of(
            "8001: {number=POS-0001, name=Java开发工程师, erroricon=E, successicon=S, stopicon=D, erradvcount=0, succadvcount=99+, stopadvcount=2}",
            "8002: {number=POS-0002, name=销售代表, erroricon=E, successicon=S, stopicon=D, erradvcount=0, succadvcount=0, stopadvcount=0}",
            "8003: {number=POS-0003, name=产品经理, erroricon=E, successicon=S, stopicon=D, erradvcount=99+, succadvcount=, stopadvcount=0}"),
            runner.exec("rows"));

        // The stop icon of 8001 has count 2, so it opens the advert list in a new tab with status
        // D.
        assertEquals(List.of("tsirm_positionlist | showForm bos_list billFormId=tsirm_adverttplexlistb showType=MainNewTabPage status=ADDNEW params={advertstatus=D, positionid=8001, createorg=1}"),
            runner.exec("link stopicon 8001"));
        // Icons whose count is zero or empty open nothing.
        assertEquals(List.of(), runner.exec("link erroricon 8001"));
        assertEquals(List.of(), runner.exec("link successicon 8003"));
    }
}
