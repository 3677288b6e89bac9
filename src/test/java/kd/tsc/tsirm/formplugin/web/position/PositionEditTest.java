/*
 * Checks the position form's field rules: head count and range limits, inverted ranges, the
 * no-limit switches and the filters on the selectors. Each test opens a new position form directly
 * through the host with the sample data loaded as user 10, and then sets fields on its model.
 * Warnings are read from the view's own log, and values are read back from the data entity.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Runner;

/** The position form's field checks and selectors; it opens behind its licence check. */
class PositionEditTest {

    private BaseView view;
    private IDataModel model;

    @BeforeEach
    void open() throws IOException {
        Runner runner = new Runner();
        runner.exec("data a6/positions.json");
        runner.exec("user 10");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_positiontpl");
        view = Host.open(parameter, false);
        model = view.getModel();
    }

    /**
     * Sets one field and returns only the Warning lines it added to the view log; lines from
     * earlier steps fall before the mark.
     */
    private List<String> tips(String field, Object value) {
        int mark = view.getLog().size();
        model.setValue(field, value);
        return view.getLog().subList(mark, view.getLog().size()).stream().filter(line -> line.contains("Warning")).toList();
    }

    /**
     * Reads the field as a long, so an empty or cleared value reads as zero.
     */
    private long value(String field) {
        return model.getDataEntity().getLong(field);
    }

    @Test
    void recruitNumberIsKeptWithinOneToTenThousand() {
        // 20000 is over the top limit, so a warning is shown and 10000 is kept. The no-limit
        // switch clears the count, and turning it off again sets 1.
        assertEquals(List.of("fieldTip recruitnum Warning: 请输入1-10000整数"), tips("recruitnum", 20000));
        assertEquals(10000, value("recruitnum"));
        model.setValue("isrecnumlimit", true);
        assertNull(model.getValue("recruitnum"));
        model.setValue("isrecnumlimit", false);
        assertEquals(1, value("recruitnum"));
    }

    @Test
    void rangesOverTheMaximumGetTheMaximum() {
        // Values over the maximum are replaced by the maximum, and the warning names both fields
        // of the range pair. salaryup is reset to 0 first so that the salarydown check meets no
        // upper value.
        assertEquals(List.of("fieldTip salaryup Warning: 最大值为9,999,999,999,请重新输入 (isChange [salaryup, salarydown])"),
            tips("salaryup", new BigDecimal("12000000000")));
        assertEquals(9999999999L, value("salaryup"));
        model.setValue("salaryup", 0);
        assertEquals(List.of("fieldTip salarydown Warning: 最大值为9,999,999,999,请重新输入。 (isChange [salaryup, salarydown])"),
            tips("salarydown", new BigDecimal("12000000000")));
        assertEquals(9999999999L, value("salarydown"));
        // Age has a lower cap: 120 becomes 100.
        assertEquals(List.of("fieldTip ageup Warning: 最大值为100,请重新输入 (isChange [ageup, agedown])"), tips("ageup", 120));
        assertEquals(100, value("ageup"));
    }

    @Test
    void negativeAndInvertedRangesAreFlaggedAndNoLimitClearsThem() {
        // A negative work experience is flagged and replaced by 1.
        assertEquals(List.of("fieldTip workexpup Warning: 请填写正整数 (isChange [workexpup, workexpdown])"), tips("workexpup", -2));
        assertEquals(1, value("workexpup"));
        // With agedown 40, an ageup of 30 is flagged as inverted; salary works the same way with
        // 8000 up and 9000 down.
        model.setValue("agedown", 40);
        assertEquals(List.of("fieldTip ageup Warning: 年龄下限应小于上限。 (isChange [ageup, agedown])"), tips("ageup", 30));
        model.setValue("salaryup", 8000);
        assertEquals(List.of("fieldTip salarydown Warning: 薪资下限必须小于薪资上限 (isChange [salaryup, salarydown])"), tips("salarydown", 9000));

        // The age, salary and education no-limit switches clear their fields. The sum checks all
        // four range values at once, and the education value set just before is cleared too.
        model.setValue("isagelimit", true);
        model.setValue("issalarynego", true);
        model.setValue("education", 4001L);
        model.setValue("isedulimit", true);
        assertEquals(0, value("agedown") + value("ageup") + value("salarydown") + value("salaryup"));
        assertNull(model.getValue("education"));
    }

    @Test
    void selectorsAreFilteredByTheChosenCategorySchemeAndCountry() {
        // The scene selector is filtered by the chosen category, the job level by the scheme and
        // the work address by the country; all four also need enable = 1.
        model.setValue("reccategory", 1030L);
        model.setValue("jobscm", 7001L);
        model.setValue("workcountry", 6001L);
        assertEquals("[recruitmentcategory.fbasedataid in [1030], enable = 1]", view.f7("recruscene", 0).getListFilterParameter().allFilters().toString());
        assertEquals("[(enable = 1 and jobscm = 7001)]", view.f7("highjoblevel", 0).getListFilterParameter().allFilters().toString());
        assertEquals("[(enable = 1 and country = 6001)]", view.f7("workaddrs", 0).getListFilterParameter().allFilters().toString());
        assertEquals("[enable = 1]", view.f7("education", 0).getListFilterParameter().allFilters().toString());
    }
}
