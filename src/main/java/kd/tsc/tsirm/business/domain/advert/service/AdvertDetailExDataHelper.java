package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 广告详情(tsirm_advertdetailex)数据帮助类.
 */
public class AdvertDetailExDataHelper {

    public static final String ENTITY = "tsirm_advertdetailex";

    private static final AdvertDetailExDataHelper INSTANCE = new AdvertDetailExDataHelper();

    public static AdvertDetailExDataHelper getInstance() {
        return INSTANCE;
    }

    /** The advert with the id, or null. */
    public DynamicObject getAdvertListByIds(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /** The advert with its approval bill id, or null when it is gone. */
    public DynamicObject queryAdvertAuditDetail(Long id) {
        return QueryServiceHelper.queryOne(ENTITY, "id,approvalid,approvestatus", new QFilter("id", "=", id).toArray());
    }

    /** Stamps the current user and time as the last modifier of each advert of the approval bill. */
    public void saveAdvertModifyUser(DynamicObject approval) {
        DynamicObject[] adverts = BusinessDataServiceHelper.load(ENTITY, "id,modifier,modifytime",
            new QFilter("approvalid", "=", approval.getPkValue()).toArray());
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        for (DynamicObject advert : adverts) {
            advert.set("modifier", user);
            advert.set("modifytime", new Date());
        }
        SaveServiceHelper.update(adverts);
    }

    /** The ids of the adverts that pass every filter (a null filter passes all), in the order given. */
    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(ENTITY, "id", filters, orderBy).toArray(new DynamicObject[0]);
    }
}
