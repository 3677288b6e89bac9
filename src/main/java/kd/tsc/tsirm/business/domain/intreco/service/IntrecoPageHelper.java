package kd.tsc.tsirm.business.domain.intreco.service;

import java.util.Collections;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;

/**
 * 内推页面帮助类: reward texts of an advert, the page status and the page's edit lock.
 */
public class IntrecoPageHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    private IntrecoPageHelper() {
    }

    /** The reward text's template, with one integer placeholder, by the advert's reward type. */
    public static String getRewardTpl(DynamicObject advert) {
        return "2".equals(advert.getString("rewardtype"))
            ? ResManager.loadKDString("%d/月", "IntrecoPageHelper_0", PROJECT)
            : ResManager.loadKDString("%d/人", "IntrecoPageHelper_1", PROJECT);
    }

    /** The advert's reward point text. */
    public static String getRewardPointTpl(DynamicObject advert) {
        return ResManager.loadKDString("%d积分", "IntrecoPageHelper_2", PROJECT, advert.getLong("rewardpoint"));
    }

    public static OperationStatus getPageStatus(IFormView view) {
        return view.getFormShowParameter().getStatus();
    }

    /**
     * Takes the lock on the page's data for the key. Held by another user, the page shows who holds
     * it and gets false; free or held by the current user, the current user holds it and gets true.
     */
    public static boolean isTakeViewLock(IFormView view, String key) {
        Object dataId = view.getModel().getDataEntity().getPkValue();
        DynamicObject[] held = TscMutexHelper.checkHasMutex(view.getEntityId(),
            Collections.singletonList(Long.valueOf(String.valueOf(dataId))), key);
        if (held.length > 0 && held[0].getLong("user.id") != RequestContext.get().getCurrUserId()) {
            view.showTipNotification(ResManager.loadKDString("“%s”正在修改该数据，请稍后再试。", "IntrecoPageHelper_3", PROJECT,
                held[0].getString("user.name")));
            return false;
        }
        return TscMutexHelper.requireMutex(view.getEntityId(), dataId, key, new StringBuilder());
    }
}
