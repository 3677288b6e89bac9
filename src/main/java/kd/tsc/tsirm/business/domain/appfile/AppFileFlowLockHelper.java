package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;

/**
 * 投递档案流程锁: the locks (tsirm_appfileflowlock: appfile, lockstatus, locker, locktime, autounlocktime) that hold
 * application files out of the recruiters' operations.
 */
public class AppFileFlowLockHelper {

    private AppFileFlowLockHelper() {
    }

    /** The lock status (lockstatus) of each of the files that a lock holds now, by file id; free files are absent. */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles) {
        List<Long> appFileIds = appFiles.stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
        Map<Long, String> lockStatus = new HashMap<>(appFileIds.size());
        for (DynamicObject lock : queryHeldLocks(new QFilter("appfile", "in", appFileIds))) {
            lockStatus.put(lock.getLong("appfile.id"), lock.getString("lockstatus"));
        }
        return lockStatus;
    }

    /** Shows the locks that hold the file now (its position, locker, lock time and time left) in the lock-info form. */
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        DynamicObject[] locks = queryHeldLocks(new QFilter("appfile", "=", appFileId));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_appfileflowlockinfo");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("data", SerializationUtils.toJsonString(locks));
        view.showForm(showParameter);
    }

    /** The locks that pass the filter and hold their file now: no automatic unlock time, or one still to come. */
    public static DynamicObject[] queryHeldLocks(QFilter filter) {
        Date now = new Date();
        return Arrays.stream(BusinessDataServiceHelper.load("tsirm_appfileflowlock",
                "appfile,lockstatus,locker,locktime,autounlocktime", new QFilter[] {filter}))
            .filter(lock -> lock.getDate("autounlocktime") == null || lock.getDate("autounlocktime").after(now))
            .toArray(DynamicObject[]::new);
    }

    /**
     * The messages for the files a workflow holds suspended (a gray lock), for the operation named: none when all are
     * free, one per file for a single file, else a summary and the details.
     */
    public static List<String> checkAppFileIsGrayLock(List<Long> appFileIds, String opName) {
        List<String> fileMessages = new ArrayList<>();
        for (DynamicObject lock : queryHeldLocks(new QFilter("appfile", "in", appFileIds)
            .and(new QFilter("lockstatus", "=", AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus())))) {
            fileMessages.add(String.format(ResManager.loadKDString("“%s”已锁定，无法进行“%s”。",
                "AppFileFlowLockHelper_0", "tsc-tsirm-business"), lock.getString("appfile.name"), opName));
        }
        if (fileMessages.size() <= 1) {
            return fileMessages;
        }
        String summary = String.format(ResManager.loadKDString("%s位候选人已锁定，无法进行“%s”。",
            "AppFileFlowLockHelper_1", "tsc-tsirm-business"), fileMessages.size(), opName);
        List<String> messages = new ArrayList<>(2);
        messages.add(summary);
        messages.add(String.join("\n", fileMessages));
        return messages;
    }
}
