package kd.tsc.tsirm.business.domain.appfile.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * 应聘档案列表
 */
public class AppFileListHelper {

    /** Working-years combo codes 1..5: lower bound (inclusive) and upper bound (exclusive) in years. */
    private static final int[][] WORKING_YEARS = {{0, 1}, {1, 3}, {3, 5}, {5, 10}, {10, Integer.MAX_VALUE}};

    private AppFileListHelper() {
    }

    /** Turns the working-years combo's value (its code, possibly as "[code]") into a filter on the resumes' workingyears. */
    public static void setWorkingYearsQFilterStdrsm(SetFilterEvent setFilterEvent, String comboValue) {
        String code = comboValue.replaceAll("[^0-9,]", "").split(",")[0];
        if (code.isEmpty() || Integer.parseInt(code) < 1 || Integer.parseInt(code) > WORKING_YEARS.length) {
            return;
        }
        int[] range = WORKING_YEARS[Integer.parseInt(code) - 1];
        setFilterEvent.getQFilters().add(new QFilter("workingyears", ">=", range[0]).and(new QFilter("workingyears", "<", range[1])));
    }
}
