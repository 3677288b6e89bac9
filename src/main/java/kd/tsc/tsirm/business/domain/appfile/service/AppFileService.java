/*
 * Checks, before an operation on application files, that each file is still in process and not
 * held by another user's lock, and gathers one error per refused file into a validation result;
 * one eagerly built instance serves every caller.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;

/**
 * 投递档案服务.
 */
public class AppFileService {

    private static final AppFileService INSTANCE = new AppFileService();

    private AppFileService() {
    }

    public static AppFileService getInstance() {
        return INSTANCE;
    }

    /**
     * One error for each file that is not in process (filestatus "A") or that a lock held by someone other than the
     * current user keeps out of the operations; the error's pk is the file's id.
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIds) {
        ValidateResult result = new ValidateResult();
        long userId = RequestContext.get().getCurrUserId();
        // These are files with a current lock whose locker is not the current user. A file locked
        // only by the current user stays open to them, and queryHeldLocks has already dropped
        // locks past their automatic unlock time.
        Set<Long> lockedByOthers = new HashSet<>();
        for (DynamicObject lock : AppFileFlowLockHelper.queryHeldLocks(new QFilter("appfile", "in", appFileIds))) {
            if (lock.getLong("locker") != userId) {
                lockedByOthers.add(lock.getLong("appfile.id"));
            }
        }
        for (DynamicObject appFile : BusinessDataServiceHelper.load("tsirm_appfile", "id,name,filestatus",
            new QFilter[] {new QFilter("id", "in", appFileIds)})) {
            String message = null;
            // The status check comes first, so a file that is both out of process and locked gets
            // only the not-in-process message; ids with no stored file yield no error.
            if (!"A".equals(appFile.getString("filestatus"))) {
                message = ResManager.loadKDString("“%s”不在流程中。", "AppFileService_0", "tsc-tsirm-business");
            } else if (lockedByOthers.contains(appFile.getLong("id"))) {
                message = ResManager.loadKDString("“%s”已锁定。", "AppFileService_1", "tsc-tsirm-business");
            }
            if (message != null) {
                OperateErrorInfo error = new OperateErrorInfo(String.format(message, appFile.getString("name")));
                // Setting the file's id as the pk ties each error to the file it refuses.
                error.setPkValue(appFile.getPkValue());
                result.getAllErrorInfo().add(error);
            }
        }
        return result;
    }
}
