package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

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
        Date now = new Date();
        for (DynamicObject appFile : BusinessDataServiceHelper.load("tsirm_appfile", "id,name,filestatus",
            new QFilter[] {new QFilter("id", "in", appFileIds)})) {
            String message = null;
            if (!"A".equals(appFile.getString("filestatus"))) {
                message = ResManager.loadKDString("“%s”不在流程中。", "AppFileService_0", "tsc-tsirm-business");
            } else {
                for (DynamicObject lock : BusinessDataServiceHelper.load("tsirm_appfileflowlock", "locker,autounlocktime",
                    new QFilter[] {new QFilter("appfile", "=", appFile.getPkValue())})) {
                    Date autoUnlockTime = lock.getDate("autounlocktime");
                    if (lock.getLong("locker") != userId && (autoUnlockTime == null || autoUnlockTime.after(now))) {
                        message = ResManager.loadKDString("“%s”已锁定。", "AppFileService_1", "tsc-tsirm-business");
                    }
                }
            }
            if (message != null) {
                OperateErrorInfo error = new OperateErrorInfo(String.format(message, appFile.getString("name")));
                error.setPkValue(appFile.getPkValue());
                result.getAllErrorInfo().add(error);
            }
        }
        return result;
    }
}
