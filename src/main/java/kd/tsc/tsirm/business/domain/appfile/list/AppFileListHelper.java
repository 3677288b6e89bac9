package kd.tsc.tsirm.business.domain.appfile.list;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 投递档案列表: the process stage a candidate list shows, and the buttons and columns that stage offers. A stage
 * (tsrbd_recrustg) belongs to a recruitment process (rqmtproc) and names the operations it offers (operations: their
 * permission items, comma separated) and the list columns it hides (hidecolumns).
 */
public class AppFileListHelper {

    private static final String STAGE_ENTITY = "tsrbd_recrustg";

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

    /** The process and the stage the list was opened for (custom params recruitProcId and recrustg), 0 for none. */
    public static long[] getProcIdAndStgId(AbstractListPlugin listPlugin) {
        FormShowParameter showParameter = listPlugin.getView().getFormShowParameter();
        return new long[] {toId(showParameter.getCustomParam("recruitProcId")), toId(showParameter.getCustomParam("recrustg"))};
    }

    /**
     * Puts each column that a stage of the process (of any process for 0) hides: 0 when the stage chosen hides it,
     * else 1 (shown).
     */
    public static void handleFieldVisible(long procId, long stgId, Map<String, Integer> colMap) {
        fillColumns(procId, loadStage(stgId), colMap);
    }

    /** Shows the list's columns put with 1 and hides those put with 0. */
    public static void setListFieldVisible(BillList billList, Map<String, Integer> colMap) {
        String[] shown = keys(colMap, true);
        String[] hidden = keys(colMap, false);
        if (shown.length > 0) {
            billList.getView().setVisible(Boolean.TRUE, shown);
        }
        if (hidden.length > 0) {
            billList.getView().setVisible(Boolean.FALSE, hidden);
        }
    }

    /**
     * Fills the columns as handleFieldVisible does, and sorts the buttons of the operations: those the stage chosen
     * offers go left (shown), the others right (hidden); with no stage chosen all are shown.
     */
    public static void handleOperateBtnAndField(long procId, long stgId, Map<String, Integer> colMap,
        Pair<Collection<String>, Collection<String>> operationVisibleTuple) {
        DynamicObject stage = loadStage(stgId);
        fillColumns(procId, stage, colMap);
        Set<String> offered = stage == null ? null : split(stage.getString("operations"));
        operationVisibleTuple.getLeft().clear();
        operationVisibleTuple.getRight().clear();
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            if (operate.getCtrlKey() != null) {
                boolean shown = offered == null || offered.contains(operate.getOpRightKey());
                (shown ? operationVisibleTuple.getLeft() : operationVisibleTuple.getRight()).add(operate.getCtrlKey());
            }
        }
    }

    private static DynamicObject loadStage(long stgId) {
        return stgId == 0 ? null : BusinessDataServiceHelper.loadSingle(stgId, STAGE_ENTITY);
    }

    /** Puts 1 for each column a stage of the process hides, then 0 for those the stage given (if any) hides. */
    private static void fillColumns(long procId, DynamicObject stage, Map<String, Integer> colMap) {
        QFilter[] filters = procId == 0 ? null : new QFilter[] {new QFilter("rqmtproc", "=", procId)};
        for (DynamicObject procStage : BusinessDataServiceHelper.load(STAGE_ENTITY, "hidecolumns", filters)) {
            split(procStage.getString("hidecolumns")).forEach(column -> colMap.put(column, 1));
        }
        if (stage != null) {
            split(stage.getString("hidecolumns")).forEach(column -> colMap.put(column, 0));
        }
    }

    private static String[] keys(Map<String, Integer> colMap, boolean visible) {
        return colMap.entrySet().stream().filter(column -> (column.getValue() != 0) == visible)
            .map(Map.Entry::getKey).sorted().toArray(String[]::new);
    }

    private static Set<String> split(String text) {
        Set<String> items = new HashSet<>();
        Arrays.stream(StringUtils.defaultString(text).split(",")).map(String::trim).filter(StringUtils::isNotEmpty)
            .forEach(items::add);
        return items;
    }

    private static long toId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || StringUtils.isBlank(value.toString()) ? 0L : Long.parseLong(value.toString().trim());
    }

    /** Application files still in the recruitment process. */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", "A");
    }

    /** Application files a notice may be pushed to: those still in the recruitment process. */
    public static QFilter getPushMessageQFilter() {
        return getIsInProcessQFilter();
    }
}
