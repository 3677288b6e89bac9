/*
 * Checks that PosPorCustomControlUtils.init sends a custom control the labels kept under its code.
 * The test loads the sample data, opens the position list and binds a control to that page, then
 * reads the host log from a saved mark.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;

class PosPorCustomControlUtilsTest {

    /** Its use: a portrait form's label control gets the labels under its title's code. */
    @Test
    void aTitledControlGetsItsLabels() throws IOException {
        Runner runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("open tsirm_positionlist");
        CustomControl control = new CustomControl();
        control.setKey("work_address");
        control.setView(runner.current());
        // Only log lines written after this mark are compared, so the lines from loading and
        // opening the list are left out.
        int mark = Host.log().size();
        new PosPorCustomControlUtils().init(control, "work_address");
        // The expected list holds a single setData line, so this second call, with the code
        // salary, must add nothing to the log.
        new PosPorCustomControlUtils().init(control, "salary");
        assertEquals(List.of("tsirm_positionlist | setData work_address: {setTaskList=[{\"id\":1,\"name\":\"深圳\",\"second_class\":\"华南\"},"
            + "{\"id\":2,\"name\":\"北京\",\"second_class\":\"华北\"}]}"), Host.log().subList(mark, Host.log().size()));
    }
}
