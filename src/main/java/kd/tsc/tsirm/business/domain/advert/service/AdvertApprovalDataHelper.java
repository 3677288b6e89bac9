package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 广告审批单(tsirm_advertbill)数据帮助类.
 */
public class AdvertApprovalDataHelper {

    public static final String ENTITY = "tsirm_advertbill";

    private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper();

    public static AdvertApprovalDataHelper getInstance() {
        return INSTANCE;
    }

    /** The stored approval bill, or null when it was deleted. */
    public DynamicObject loadApprovalData(long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }
}
