/*
 * Tests the employee selector tsirm_employeef7 opened from the feedback page
 * tsirm_rsmflfeedbackir, both with and without a maxSelectNumber limit. openSelector loads the
 * people data, opens the parent page, then the selector on top of it. Chosen ids therefore come
 * back through the parent's closedCallBack. Too many rows are refused on both OK and close, and
 * the selector stays open.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.Runner;

class MaxSelectedRowsF7EditTest {

    /**
     * The parent must be opened first so the selector's result has a form to return to.
     */
    private Runner openSelector(String params) throws IOException {
        Runner runner = new Runner();
        runner.exec("data data/people.json");
        runner.exec("open tsirm_rsmflfeedbackir resTaskId=601");
        runner.exec("open tsirm_employeef7 " + params);
        return runner;
    }

    @Test
    void aLimitRefusesMoreRowsOnOkAndOnCloseButLetsTheLimitThrough() throws IOException {
        Runner runner = openSelector("maxSelectNumber=2");
        runner.exec("select 101 102 103");

        assertTrue(runner.exec("click btnok").contains("tsirm_employeef7 | tip: 最多只能配置2个运营团队成员。"));
        // Closing with too many rows is cancelled too, and the selector remains the current form.
        assertTrue(runner.exec("close").contains("tsirm_employeef7 | close cancelled"));
        assertEquals("tsirm_employeef7", runner.current().getFormShowParameter().getFormId());

        // Two rows equal the limit and pass, returning ids 101 and 102 to the parent.
        runner.exec("select 101 102");
        List<String> out = runner.exec("click btnok");
        assertTrue(out.contains("tsirm_rsmflfeedbackir | closedCallBack tsirm_employeef7: [101, 102]"), out.toString());
    }

    @Test
    void withoutALimitOkNeedsARow() throws IOException {
        Runner runner = openSelector("");

        // Without a limit, an empty OK yields exactly one error line and nothing else.
        assertEquals(List.of("tsirm_employeef7 | error: 请选择至少一位候选人。"), runner.exec("click btnok"));
        runner.exec("select 103");
        assertTrue(runner.exec("click btnok").contains("tsirm_rsmflfeedbackir | closedCallBack tsirm_employeef7: [103]"));
    }
}
