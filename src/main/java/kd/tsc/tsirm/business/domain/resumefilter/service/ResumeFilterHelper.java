package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;

/**
 * 简历筛选: the screening tasks (tsirm_resumefilter), the users they go to, and what follows a feedback.
 */
public class ResumeFilterHelper {

    /** The screening tasks; a task id may be given as a number or as its text. */
    public static final HRBaseServiceHelper RESUME_FILTER_TASK_HELPER = new HRBaseServiceHelper("tsirm_resumefilter");

    private static final ResumeFilterHelper INSTANCE = new ResumeFilterHelper();

    private ResumeFilterHelper() {
    }

    public static ResumeFilterHelper getInstance() {
        return INSTANCE;
    }

    /** The tasks of these ids; the fields may reach through references (resscr.dtfilterrecommendtime). */
    public static DynamicObject[] queryResumeFilterTasks(List<Long> taskIds, String[] fields) {
        return BusinessDataServiceHelper.load("tsirm_resumefilter", String.join(",", fields),
            new QFilter[] {new QFilter("id", "in", taskIds)});
    }

    /** The names, joined by "、", of the chosen users (rows of a multi-user field) who have no email address. */
    public String getPresenteeWithoutEmail(DynamicObjectCollection presentees) {
        if (presentees == null || presentees.isEmpty()) {
            return "";
        }
        List<Long> userIds = presentees.stream().map(row -> row.getLong("fbasedataid")).collect(Collectors.toList());
        List<String> names = new ArrayList<>();
        for (DynamicObject user : queryBosUserByQFilter(userIds)) {
            String email = user.getString("email");
            if (email == null || email.trim().isEmpty()) {
                names.add(user.getString("name"));
            }
        }
        return String.join("、", names);
    }

    public DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        return BusinessDataServiceHelper.load("bos_user", "id,name,email,phone",
            new QFilter[] {new QFilter("id", "in", userIds)});
    }

    /** The ids of the tasks that already recommend one of these files to one of these users. */
    public List<Long> generateRepeatRecommendList(List<Long> userIds, List<Long> appFileIds) {
        return QueryServiceHelper.query("tsirm_resumefilter", "id",
            new QFilter[] {new QFilter("appfile", "in", appFileIds), new QFilter("filterhandlepeople", "in", userIds)})
            .stream().map(task -> task.getLong("id")).collect(Collectors.toList());
    }

    /** The candidate's resume (tsirm_rsm), or null when there is none. */
    public DynamicObject getRsmById(long resumeId) {
        return BusinessDataServiceHelper.loadSingle(resumeId, "tsirm_rsm");
    }

    /**
     * A file screened as suitable (conclusion "1") is locked to the recruiter who recommended it, so that no one else
     * takes the candidate while the interview is arranged; a file already locked keeps its lock.
     */
    public void lockRightResume(String conclusion, List<DynamicObject> resumeFilterTasks) {
        if (!"1".equals(conclusion)) {
            return;
        }
        Date now = new Date();
        List<DynamicObject> locks = new ArrayList<>();
        for (DynamicObject task : resumeFilterTasks) {
            DynamicObject appFile = task.getDynamicObject("appfile");
            boolean locked = AppFileFlowLockHelper.queryHeldLocks(
                new QFilter("appfile", "=", appFile.getPkValue())).length > 0;
            if (!locked) {
                DynamicObject lock = BusinessDataServiceHelper.newDynamicObject("tsirm_appfileflowlock");
                lock.set("appfile", appFile);
                lock.set("lockstatus", AppFileFlowLockStatusEnum.LOCK.getStatus());
                lock.set("locker", task.get("filterrecommender"));
                lock.set("locktime", now);
                locks.add(lock);
            }
        }
        SaveServiceHelper.save(locks.toArray(new DynamicObject[0]));
    }

    /** After a suitable feedback: the popup (popFormId) that offers to set the interview time in the calendar. */
    public void showInterviewTimeForm(IFormView view, String calendarFormId, String popFormId, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(popFormId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
}
