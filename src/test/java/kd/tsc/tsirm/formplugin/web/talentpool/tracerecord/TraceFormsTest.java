/*
 * Opens each trace and app-file form on a new Runner with no data loaded, and checks that it opens
 * as a modal in ADDNEW status with the named class as its first plugin.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.standin.Runner;

class TraceFormsTest {

    @ParameterizedTest
    @CsvSource({
        "tsirm_tracerecord, TraceRecordEditPlugin",
        "tsirm_tracecollection, TraceCollectionEditPlugin",
        "tsirm_tracestatistics, TraceStatisticsEditPlugin",
        "tsirm_tracerecordlist, TraceRecordListPlugin",
        "tsirm_appfilebuadminorg, AppFileBuAndAdminOrgList"})
    void formsOpenWithTheirPlugin(String formId, String plugin) throws IOException {
        Runner runner = new Runner();

        // With nothing loaded, opening a form gives exactly one log line.
        assertEquals(List.of(formId + " | open " + formId + " showType=Modal status=ADDNEW"), runner.exec("open " + formId));
        // The class is compared by its simple name, so the plugin's package does not matter.
        assertEquals(plugin, runner.current().getPlugins().get(0).getClass().getSimpleName());
    }
}
