package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * Interview arrangements: reads and the cancel of a whole arrangement.
 */
public class ArgIntvHelper {

    public static final ArgIntvHelper INSTANCE = new ArgIntvHelper();

    private static final String APP_FILE = "tsirm_appfilemdl";

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    /** The whole object of that entity with the id, its entries and references with it, or null. */
    public static DynamicObject selectById(Long id, String entity) {
        return id == null ? null : BaseHelper.selectById(id, entity);
    }

    /** The evaluations of an interview task, whole (the columns name what the caller reads, the task among the rest). */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long intvTaskId, List<String> columns) {
        DynamicObjectCollection rows = new DynamicObjectCollection("tsirm_intvevl");
        for (DynamicObject evl : BusinessDataServiceHelper.load("tsirm_intvevl", String.join(",", columns),
            new QFilter[]{new QFilter("intvtask", "=", intvTaskId)})) {
            rows.add(evl);
        }
        return rows;
    }

    /** The arrangement with its arranger. */
    public DynamicObject getIntvDataEntity(long argIntvId) {
        return BusinessDataServiceHelper.loadSingle(argIntvId, "tsirm_argintv");
    }

    /** Cancels the arrangement and every task of it still arranged; false when it is no longer arranged. */
    public Boolean setCancelStatus(DynamicObject argIntv) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(argIntv.getPkValue(), "tsirm_argintv");
        String arranged = InterviewStatusEnum.ARRANGED.getCode();
        if (stored == null || !arranged.equals(stored.getString("interviewstatus"))) {
            return false;
        }
        stored.set("interviewstatus", InterviewStatusEnum.CANCELLED.getCode());
        SaveServiceHelper.save(new DynamicObject[]{stored});
        DynamicObject[] tasks = BusinessDataServiceHelper.load("tsirm_appfiletask", "taskstatus",
            new QFilter[]{new QFilter("argintv", "=", stored.getPkValue()), new QFilter("taskstatus", "=", arranged)});
        for (DynamicObject task : tasks) {
            task.set("taskstatus", InterviewStatusEnum.CANCELLED.getCode());
        }
        SaveServiceHelper.save(tasks);
        return true;
    }

    /** The candidate of one application file, as a list: empty when there is no such file. */
    public List<AppFileUser> getOneAppFileForIntv(Long appFileId) {
        return getAppFileForIntv(Collections.singletonList(appFileId));
    }

    /** The candidates of the application files, in the order of the ids; ids of no file are left out. */
    public List<AppFileUser> getAppFileForIntv(List<Long> appFileIds) {
        Map<Long, DynamicObject> files = AppFileDataHelper.getAppFileNameAndPhotoMap(appFileIds);
        List<AppFileUser> users = new ArrayList<>();
        for (Long id : appFileIds) {
            DynamicObject file = files.get(id);
            if (file != null) {
                users.add(new AppFileUser(id, file.getString("name"), file.getString("appres.photo")));
            }
        }
        return users;
    }

    /** The application file with its candidate's full name (fullname), or null. */
    public DynamicObject getAppFileByAppFileId(long appFileId) {
        return QueryServiceHelper.queryOne(APP_FILE, "id, name, name fullname", new QFilter("id", "=", appFileId).toArray());
    }

    /** The position (tsirm_position) the application file applies for, or null. */
    public DynamicObject getPositionByAppFileId(long appFileId) {
        DynamicObject file = QueryServiceHelper.queryOne(APP_FILE, "position", new QFilter("id", "=", appFileId).toArray());
        return file == null || file.get("position") == null ? null
                : BusinessDataServiceHelper.loadSingle(file.getLong("position"), "tsirm_position");
    }

    /** The application files with the selected fields (aliases allowed). */
    public DynamicObject[] getAppFileInfo(List<Long> appFileIds, String selectFields) {
        return QueryServiceHelper.query(APP_FILE, selectFields, new QFilter("id", "in", appFileIds).toArray())
                .toArray(new DynamicObject[0]);
    }

    /** The interview method (tsrbd_intvmethod) of that id. */
    public DynamicObject getIntvMethod(Long methodId) {
        return BusinessDataServiceHelper.loadSingle(methodId, "tsrbd_intvmethod");
    }

    /** The position with its creating org, recruitment category and scene. */
    public DynamicObject selectPosCat(Long positionId) {
        return PositionDataHelper.getPositionObjByPositionId(positionId);
    }

    /** The on-site address of the arrangement saved last, or null when none has one. */
    public DynamicObject getPreviousAddressDetail() {
        DynamicObject[] arrangements = BusinessDataServiceHelper.load("tsirm_argintv", "id", null);
        List<DynamicObject> newestFirst = new ArrayList<>(List.of(arrangements));
        newestFirst.sort(Comparator.comparingLong((DynamicObject arrangement) -> arrangement.getLong("id")).reversed());
        for (DynamicObject arrangement : newestFirst) {
            for (DynamicObject round : arrangement.getDynamicObjectCollection("tsirm_intvroundentry")) {
                for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                    if (group.getDynamicObject("addressdetail") != null) {
                        return group.getDynamicObject("addressdetail");
                    }
                }
            }
        }
        return null;
    }
}
