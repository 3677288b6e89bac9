package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Application files (tsirm_appfilemdl): one candidate's application to one position.
 */
public class AppFileHelper {

    private static final String ENTITY = "tsirm_appfilemdl";
    private static final String QUESTION = "interviewerquestion_tag";

    /** The application file with its references, or null. */
    public static DynamicObject queryOne(long appFileId) {
        return BusinessDataServiceHelper.loadSingle(appFileId, ENTITY);
    }

    /** Drops the interviewer questions generated so far. */
    public static void cleanInterviewerQuestion(DynamicObject appFile) {
        appFile.set(QUESTION, "");
        SaveServiceHelper.save(new DynamicObject[]{appFile});
    }

    /** Keeps a new batch of interviewer questions after the earlier ones (a JSON array of texts). */
    @SuppressWarnings("unchecked")
    public static void updateInterviewerQuestion(DynamicObject appFile, String question) {
        String history = appFile.getString(QUESTION);
        List<String> batches = HRStringUtils.isEmpty(history) ? new ArrayList<>()
            : (List<String>) SerializationUtils.fromJsonString(history, ArrayList.class);
        batches.add(question);
        appFile.set(QUESTION, SerializationUtils.toJsonString(batches));
        SaveServiceHelper.save(new DynamicObject[]{appFile});
    }

    /** Opens the position's view in a new tab, telling it which page and interview task it was opened from. */
    public static void showPositionViewForInterView(long positionId, IFormView view, String fromView, long intvTaskId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_position_view");
        parameter.setPkId(positionId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("fromView", fromView);
        parameter.setCustomParam("intvTaskId", intvTaskId);
        view.showForm(parameter);
    }
}
