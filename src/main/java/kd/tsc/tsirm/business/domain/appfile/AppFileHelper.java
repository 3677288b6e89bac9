package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 投递档案: loading application files, the operation rights on them, and the forms opened from them.
 */
public class AppFileHelper {

    private static final String QUESTION = "interviewerquestion_tag";

    private static final String APP_FILE = "tsirm_appfilemdl";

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

    /** The time from start to end as days, hours and minutes ("1天2小时5分钟"); "0分钟" once end has passed. */
    public static String calDuration(Date start, Date end) {
        long minutes = end == null ? 0 : Math.max(0, (end.getTime() - start.getTime()) / 60000);
        StringBuilder duration = new StringBuilder();
        if (minutes >= 1440) {
            duration.append(minutes / 1440).append(ResManager.loadKDString("天", "AppFileHelper_1", "tsc-tsirm-business"));
        }
        if (minutes % 1440 >= 60) {
            duration.append(minutes % 1440 / 60).append(ResManager.loadKDString("小时", "AppFileHelper_2", "tsc-tsirm-business"));
        }
        if (minutes % 60 > 0 || duration.length() == 0) {
            duration.append(minutes % 60).append(ResManager.loadKDString("分钟", "AppFileHelper_3", "tsc-tsirm-business"));
        }
        return duration.toString();
    }

    /** The application files with these ids, with the fields named. */
    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String fields) {
        return BusinessDataServiceHelper.load("tsirm_appfile", fields, new QFilter[] {new QFilter("id", "in", appFileIds)});
    }

    /** The caption of the file's status (filestatus): 流程中 (A), 已结束 (B), 已失效 (C). */
    public static String getFileStatusDesc(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        if ("A".equals(fileStatus)) {
            return ResManager.loadKDString("流程中", "AppFileHelper_4", "tsc-tsirm-business");
        } else if ("B".equals(fileStatus)) {
            return ResManager.loadKDString("已结束", "AppFileHelper_5", "tsc-tsirm-business");
        } else if ("C".equals(fileStatus)) {
            return ResManager.loadKDString("已失效", "AppFileHelper_6", "tsc-tsirm-business");
        }
        return fileStatus;
    }

    /**
     * One map for each of the files, in their order, as a message template's receiver: the company (the position's
     * creating org), position and administrative org names, the candidate's name (appfilename) and the file's id
     * (businessId, bizobj).
     */
    public static List<Map<String, Object>> getPositionByAppFileIds(List<Long> appFileIds) {
        Map<Long, DynamicObject> appFiles = new HashMap<>(appFileIds.size());
        for (DynamicObject appFile : queryAppFiles(appFileIds, "id,name,position")) {
            appFiles.put(appFile.getLong("id"), appFile);
        }
        List<Map<String, Object>> receivers = new ArrayList<>(appFileIds.size());
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = appFiles.get(appFileId);
            if (appFile == null) {
                continue;
            }
            DynamicObject position = appFile.getDynamicObject("position");
            Map<String, Object> receiver = new HashMap<>(8);
            receiver.put("companyname", position == null ? null : position.getString("createorg.name"));
            receiver.put("positionname", position == null ? null : position.getString("name"));
            receiver.put("adminorg", position == null ? null : position.getString("adminorg.name"));
            receiver.put("appfilename", appFile.getString("name"));
            receiver.put("businessId", appFile.getPkValue());
            receiver.put("bizobj", appFile.getPkValue());
            receivers.add(receiver);
        }
        return receivers;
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

    /** Opens the position's view page in a new tab, one page per position. */
    public static void showPositionFormView(long positionId, IFormView view) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_position_view");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPkId(positionId);
        parameter.setPageId(PageUtils.getPageId(String.valueOf(positionId), "tsirm", "tsirm_position_view",
            view.getFormShowParameter().getRootPageId()));
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }

    /** A candidate may deliver again once the application file has left the process (status A). */
    public static boolean isCanDeliveryAppFile(DynamicObject appFile) {
        DynamicObject stored = appFile == null ? null
            : QueryServiceHelper.queryOne("tsirm_appfile", "id,filestatus", new QFilter("id", "=", appFile.getPkValue()).toArray());
        return stored == null || !"A".equals(stored.getString("filestatus"));
    }

    /** The persons (hrpi_person ids) behind the files: the file's resume's employee's person. */
    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        List<Long> empIds = new ArrayList<>();
        QueryServiceHelper.query(APP_FILE, "stdrsm.empid", new QFilter("id", "in", appFileIds).toArray())
                .forEach(row -> {
                    if (row.get("stdrsm.empid") != null) {
                        empIds.add(row.getLong("stdrsm.empid"));
                    }
                });
        List<Long> pids = new ArrayList<>();
        QueryServiceHelper.query("hrpi_employee", "person", new QFilter("id", "in", empIds).toArray())
                .forEach(row -> {
                    if (row.get("person") != null) {
                        pids.add(row.getLong("person"));
                    }
                });
        return pids;
    }
}
