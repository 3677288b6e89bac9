/*
 * Builds the data of the evaluation cards of one application. joinDataSet reads the application's
 * evaluations and interview tasks and inner-joins each evaluation to its task. getIntvevlMap turns
 * one joined row into an interviewer's column of the card's field map, and getOtherFields fills
 * the card's own fields. selectIntvStateByPk decides whether an evaluation may still be given,
 * selectIntvByPk reloads one evaluation with keys carrying an interviewer suffix, and refreshPage
 * writes such a map into the card's row of the model.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The data of the interview evaluation cards: one card a interview task of an application, one column of
 * fields an interviewer.
 */
public class IntervEvalHelper {

    /**
     * Referenced names are aliased with " as ", so the joined row exposes intvername and
     * modifiername beside the ids.
     */
    private static final String[] EVL_FIELDS = {"id", "appfiletask", "interviewer", "interviewer.name as intvername", "interviewstatus",
        "intvevlrslt", "interviewcontent", "interviewevaluationtime", "handlestatus", "intvevlqunrid", "modifier", "modifier.name as modifiername"};
    /**
     * The task id is aliased taskid so it does not clash with the evaluation's id in the joined
     * row and can serve as the join key.
     */
    private static final String[] TASK_FIELDS = {"id as taskid", "intvtime", "taskstatus", "candatevedioaddress", "intvervedioaddress"};

    /** The application's evaluations, each with its interview task's fields. */
    public static DataSet joinDataSet(String algoKey, String appId) {
        // One filter serves both queries, as both entities carry the application.
        QFilter[] byApplication = new QFilter("application", "=", appId).toArray();
        DataSet evls = QueryServiceHelper.queryDataSet(algoKey, "tsirm_intvevl", String.join(",", EVL_FIELDS), byApplication, "id");
        DataSet tasks = QueryServiceHelper.queryDataSet(algoKey, "tsirm_appfiletask", String.join(",", TASK_FIELDS), byApplication, null);
        // The inner join drops an evaluation with no matching task and a task with no evaluation;
        // select takes the plain output names from names().
        return evls.join(tasks, JoinType.INNER).on("appfiletask", "taskid")
            .select(names(EVL_FIELDS), names(TASK_FIELDS)).finish();
    }

    private static String[] names(String[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Keeps the text after the last " as ": "interviewer.name as intvername" gives
            // intvername, and "id" stays id.
            String[] parts = fields[i].split(" as ");
            names[i] = parts[parts.length - 1];
        }
        return names;
    }

    /** An interviewer's fields of a card, as the card shows them. */
    public static void getIntvevlMap(Row row, Map<String, Object> resultMap) {
        resultMap.put("intver", row.getString("intvername"));
        resultMap.put("intvcontent", row.getString("interviewcontent"));
        resultMap.put("invtevlsts", EvalStatusEnum.valuesOf(row.getString("interviewstatus")));
        resultMap.put("intvevlrslt", EvalResultEnum.valuesOf(row.getString("intvevlrslt")));
        resultMap.put("intvevltime", HRInteDateTimeUtil.formatDate("tsirm_intvevl", "interviewevaluationtime", row.getDate("interviewevaluationtime")));
        resultMap.put("generpeople", row.getString("modifiername"));
        Long evaluator = row.getLong("modifier");
        // 代评价 marks an evaluation last modified by someone other than its interviewer; with no
        // modifier, or with the interviewer as modifier, it stays empty.
        resultMap.put("insteval", evaluator != null && !evaluator.equals(row.getLong("interviewer")) ? "代评价" : "");
        resultMap.put("intervpk", row.getString("id"));
        resultMap.put("interviewevl", row.getString("intvevlqunrid"));
        resultMap.put("handlestatus", row.getString("handlestatus"));
        // The value is "1" only when the current user is the interviewer; a missing interviewer
        // gives "0".
        resultMap.put("currentpermiss", Long.valueOf(RequestContext.get().getCurrUserId()).equals(row.getLong("interviewer")) ? "1" : "0");
    }

    /** The card's own fields: its interview task, status, time and video addresses. */
    public static void getOtherFields(Row row, Map<String, Object> resultMap, String appId) {
        resultMap.put("appfiletask", row.getString("appfiletask"));
        resultMap.put("intvsts", InterviewStatusEnum.valuesOf(row.getString("taskstatus")));
        resultMap.put("intvtime", HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime", row.getDate("intvtime")));
        resultMap.put("candatevedioaddresscopy", row.getString("candatevedioaddress"));
        resultMap.put("intvervedioaddresscopy", row.getString("intvervedioaddress"));
    }

    /**
     * Left: the evaluation may still be given (not yet evaluated, and its interview still arranged).
     * Right: its interview has ended or was cancelled.
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String evlPk) {
        DynamicObject evl = BusinessDataServiceHelper.loadSingle(evlPk, "tsirm_intvevl");
        DynamicObject task = evl == null ? null : BusinessDataServiceHelper.loadSingle(evl.getLong("appfiletask"), "tsirm_appfiletask");
        // A missing evaluation or task counts as ended.
        boolean ended = task == null || !InterviewStatusEnum.ARRANGED.getCode().equals(task.getString("taskstatus"));
        boolean evaluated = evl != null && EvalStatusEnum.EVALUATED.getCode().equals(evl.getString("interviewstatus"));
        // Outcomes: a task arranged and not evaluated gives (true, false), arranged and evaluated
        // gives (false, false), and a task in any other status or missing gives (false, true).
        return Pair.of(!ended && !evaluated, ended);
    }

    public static DynamicObject queryAppFileTask(Long appFileTaskId) {
        return IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(appFileTaskId);
    }

    /** The text shown for a name; none shows as empty. */
    public static String geti18nStr(String name) {
        return IntvVariableInfoHelper.handle(name);
    }

    public static String getCurrentUserName() {
        return RequestContext.get().getUserName();
    }

    /** An evaluation's fields as the card of one interviewer shows them, keyed with the interviewer's suffix. */
    public static Map<String, Object> selectIntvByPk(String evlPk, String suffix) {
        // The map stays empty when no evaluation has that key.
        Map<String, Object> card = new HashMap<>(16);
        DynamicObject evl = BusinessDataServiceHelper.loadSingle(evlPk, "tsirm_intvevl");
        if (evl != null) {
            // The suffix is appended to every key so each interviewer's column has its own fields:
            // suffix _1 gives intvcontent_1.
            card.put("intvcontent" + suffix, evl.getString("interviewcontent"));
            card.put("invtevlsts" + suffix, EvalStatusEnum.valuesOf(evl.getString("interviewstatus")));
            card.put("intvevlrslt" + suffix, EvalResultEnum.valuesOf(evl.getString("intvevlrslt")));
            card.put("intvevltime" + suffix, HRInteDateTimeUtil.formatDate("tsirm_intvevl", "interviewevaluationtime",
                evl.getDate("interviewevaluationtime")));
        }
        return card;
    }

    /** Writes the values into the card's row. */
    public static void refreshPage(CardEntry cardEntry, IDataModel model, int row, Map<String, Object> values, String suffix) {
        // Each key is used as a field name exactly as given, so the map must already carry the
        // suffix, as selectIntvByPk builds it.
        values.forEach((field, value) -> model.setValue(field, value, row));
    }
}
