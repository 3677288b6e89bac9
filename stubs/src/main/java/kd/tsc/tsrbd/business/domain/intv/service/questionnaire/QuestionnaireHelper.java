// Stand-in for the recruitment base data's interview evaluation questionnaires: tsrbd_questionnaire and its tsrbd_inspectdim dimensions.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QuestionnaireHelper {

    /** The questionnaire (name, description, ...), or null. */
    public static DynamicObject findQuestionnaireById(String questionnaireId) {
        return BusinessDataServiceHelper.loadSingle(questionnaireId, "tsrbd_questionnaire");
    }

    /** The questionnaire's dimensions (tsrbd_inspectdim rows whose questionnaire is it), with their questions and options. */
    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String questionnaireId) {
        return BusinessDataServiceHelper.load("tsrbd_inspectdim", "", new QFilter("questionnaire", "=", questionnaireId).toArray());
    }

    /**
     * The newest enabled interview questionnaire (evltype "1") marked isdefault for the org and recruitment
     * category (group), bound to the scene or to no scene; null when there is none.
     */
    public static Long getDefaultIntEvaTable(long orgId, long categoryId, long sceneId) {
        QFilter filter = new QFilter("isdefault", "=", true).and(new QFilter("enable", "=", "1"))
            .and(new QFilter("evltype", "=", "1")).and(new QFilter("createorg", "=", orgId))
            .and(new QFilter("group", "=", categoryId))
            .and(new QFilter("recruscene", "=", sceneId).or(new QFilter("recruscene", "is null", null)));
        Long found = null;
        for (DynamicObject questionnaire : BusinessDataServiceHelper.load("tsrbd_questionnaire", "id", filter.toArray())) {
            long id = questionnaire.getLong("id");
            found = found == null || id > found ? id : found;
        }
        return found;
    }

    /** Opens the evaluation evlPk of the questionnaire as a modal formId; its close calls back the plugin className. */
    public static void showTsirmIntvEvlPage(String evlPk, String questionnaireId, String sourceType, String className,
        IFormView view, Map<String, Object> customParams, String formId) {
        FormShowParameter parameter = evlPage(evlPk, questionnaireId, sourceType, className, customParams, formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /** As showTsirmIntvEvlPage, embedded in the container targetKey, without title, cancel and close. */
    public static void showTsirmIntvEvlPageInModel(String evlPk, String questionnaireId, String sourceType, String className,
        IFormView view, Map<String, Object> customParams, String formId, String targetKey) {
        FormShowParameter parameter = evlPage(evlPk, questionnaireId, sourceType, className, customParams, formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCustomParam("showTitle", false);
        parameter.setCustomParam("showCloseAndCancel", true);
        view.showForm(parameter);
    }

    private static FormShowParameter evlPage(String evlPk, String questionnaireId, String sourceType, String className,
        Map<String, Object> customParams, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(evlPk);
        parameter.setStatus("view".equals(sourceType) ? OperationStatus.VIEW : OperationStatus.EDIT);
        parameter.setCustomParam("sourceType", sourceType);
        parameter.setCustomParam("evlId", evlPk);
        parameter.setCustomParam("evlFormId", questionnaireId);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCloseCallBack(new CloseCallBack(className, formId));
        return parameter;
    }
}
