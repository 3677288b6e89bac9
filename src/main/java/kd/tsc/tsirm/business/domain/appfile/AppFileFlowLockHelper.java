package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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

    /**
     * The messages for the files a workflow holds suspended (a gray lock), for the operation named: none when all are
     * free, one per file for a single file, else a summary and the details.
     */
    public static List<String> checkAppFileIsGrayLock(List<Long> appFileIds, String opName) {
        List<String> fileMessages = new ArrayList<>();
        for (DynamicObject lock : BusinessDataServiceHelper.load("tsirm_appfileflowlock", "appfile,lockstatus,autounlocktime",
            new QFilter[] {new QFilter("appfile", "in", appFileIds),
                new QFilter("lockstatus", "=", AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus())})) {
            Date autoUnlockTime = lock.getDate("autounlocktime");
            if (autoUnlockTime == null || autoUnlockTime.after(new Date())) {
                fileMessages.add(String.format(ResManager.loadKDString("“%s”已锁定，无法进行“%s”。",
                    "AppFileFlowLockHelper_0", "tsc-tsirm-business"), lock.getString("appfile.name"), opName));
            }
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
