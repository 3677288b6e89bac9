/*
 * Runs inside the operation's transaction for both save and submit. The answers payload and the
 * current user are each loaded once and shared by every evaluation in the call, so all of them get
 * the same answer rows. For each evaluation the stored answers are replaced first. Only on submit
 * does the evaluation get its status, time and modifier, and then its result is copied onto the
 * linked interview task.
 */
package kd.tsc.tsirm.opplugin.intv;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvevlansHelper;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;

/**
 * Save and submit of an interview evaluation (tsirm_intvevl): the questionnaire's answers that the form hands
 * in the option "customlabeldata" ({isTestPass, notFillDimens, data: the dimensions with their answers}) are
 * kept as tsirm_intvevlans rows; a submit also marks the evaluation given, by whom and when, and its result
 * becomes its interview task's.
 */
public class IntvEvlSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Gson target type for the "data" array. TypeToken keeps the list's element type, which a
     * plain class literal would lose to erasure.
     */
    private static final Type DIMENSIONS = new TypeToken<List<InspectDimensGroup>>() { }.getType();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Parsed once before the loop, so the same dimensions are written for every evaluation in
        // the batch.
        List<InspectDimensGroup> dimensions = dimensions(getOption().getVariableValue("customlabeldata"));
        // The current user row is loaded once and set as the modifier of each submitted
        // evaluation.
        DynamicObject modifier = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        for (DynamicObject evl : e.getDataEntities()) {
            // Without a payload, or with a null "data", the stored answers are left as they are
            // rather than deleted.
            if (dimensions != null) {
                saveAnswers(evl, dimensions);
            }
            // Any key other than "submit" stops after the answers, so a save leaves status, time,
            // modifier and task untouched.
            if (!"submit".equals(e.getOperationKey())) {
                continue;
            }
            evl.set("interviewstatus", EvalStatusEnum.EVALUATED.getCode());
            evl.set("handlestatus", "B");
            evl.set("interviewevaluationtime", new Date());
            evl.set("modifier", modifier);
            // The task is looked up by the evaluation's appfiletask id. When no row is found, the
            // evaluation is still marked evaluated but no task changes.
            DynamicObject task = BusinessDataServiceHelper.loadSingle(evl.getLong("appfiletask"), "tsirm_appfiletask");
            if (task != null) {
                // The task takes the evaluation's result code as its intvevlstatus.
                task.set("intvevlstatus", evl.getString("intvevlrslt"));
                SaveServiceHelper.save(new DynamicObject[]{task});
            }
        }
    }

    /** The dimensions with their answers in the payload's "data", or null when it has none. */
    private static List<InspectDimensGroup> dimensions(String payload) {
        // The payload must be a JSON object; otherwise Gson's parser or getAsJsonObject throws. A
        // missing "data" key gives null here.
        JsonElement data = payload == null ? null : JsonParser.parseString(payload).getAsJsonObject().get("data");
        // Example: {} and {"data":null} both give null, so no answers change. {"data":[]} gives an
        // empty list, which deletes all existing answers and saves none.
        return data == null || data.isJsonNull() ? null : new Gson().fromJson(data, DIMENSIONS);
    }

    private void saveAnswers(DynamicObject evl, List<InspectDimensGroup> dimensions) {
        Object evlId = evl.getPkValue();
        // Existing answer rows of this evaluation are deleted first, so a second save replaces
        // them instead of adding duplicates.
        DeleteServiceHelper.delete(IntvevlansHelper.ENTITY, new QFilter("intvevl", "=", evlId).toArray());
        List<DynamicObject> answers = new ArrayList<>();
        for (InspectDimensGroup dimension : dimensions) {
            for (SubjectGroup question : dimension.getContent()) {
                DynamicObject answer = new DynamicObject(IntvevlansHelper.ENTITY);
                answer.set("intvevl", evlId);
                // Each row carries the questionnaire id read from the evaluation as a string.
                answer.set("questionnaire", evl.getString("intvevlqunrid"));
                answer.set("inspectdim", dimension.getId());
                answer.set("inspectqu", question.getqId());
                answer.set("subanswer", question.getSubAnswer());
                answer.set("comment", question.getSubComment());
                // Only the first option whose checked flag is TRUE becomes the row's suboption. A
                // null or false flag is skipped, and with none checked, suboption stays unset.
                if (question.getItems() != null) {
                    question.getItems().stream().filter(option -> Boolean.TRUE.equals(option.getChecked())).map(OptionGroup::getsId)
                        .findFirst().ifPresent(option -> answer.set("suboption", option));
                }
                answers.add(answer);
            }
        }
        // The rows of all dimensions and questions are saved together in one call after the loops.
        SaveServiceHelper.save(answers.toArray(new DynamicObject[0]));
    }
}
