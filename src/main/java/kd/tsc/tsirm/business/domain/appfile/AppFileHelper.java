package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 投递档案: loading application files, the operation rights on them, and the forms opened from them.
 */
public class AppFileHelper {

    private AppFileHelper() {
    }

    /** The whole application file, or null when there is none. */
    public static DynamicObject queryOne(long appFileId) {
        return BusinessDataServiceHelper.loadSingle(appFileId, "tsirm_appfile");
    }

    /** Whether the current user holds the operation's right on application files; a refusal is shown on the view. */
    public static boolean hasPerm(AppFileOperateEnum operate, IFormView view) {
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm",
            "tsirm_appfile", operate.getOpRightKey());
        if (!hasPerm) {
            view.showErrorNotification(String.format(ResManager.loadKDString("您没有候选人的“%s”权限。", "AppFileHelper_0",
                "tsc-tsirm-business"), operate.getOpName().loadKDString()));
        }
        return hasPerm;
    }

    /** Opens the position's view in a new tab, telling it the page and the task it was opened from. */
    public static void showPositionViewForInterView(long positionId, IFormView view, String fromView, long taskId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_position_view");
        showParameter.setPkId(positionId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("fromView", fromView);
        showParameter.setCustomParam("taskId", taskId);
        view.showForm(showParameter);
    }

    /** Adds a batch of AI interview questions to the file's history (interviewerquestion_tag, a JSON array) and saves. */
    public static void updateInterviewerQuestion(DynamicObject appFile, String question) {
        String history = appFile.getString("interviewerquestion_tag");
        List<String> questions = history == null || history.isEmpty() ? new ArrayList<>()
            : SerializationUtils.fromJsonStringToList(history, String.class);
        questions.add(question);
        appFile.set("interviewerquestion_tag", SerializationUtils.toJsonString(questions));
        SaveServiceHelper.save(new DynamicObject[] {appFile});
    }
}
