package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 招聘广告模板ext数据帮助类: the advert lists' rows and the orgs a user may see them in.
 */
public class AdvertTplExDataHelper {

    private static final AdvertTplExDataHelper INSTANCE = new AdvertTplExDataHelper();

    public static AdvertTplExDataHelper getInstance() {
        return INSTANCE;
    }

    /** The advert of a list row, with its approval bill id and position. */
    public DynamicObject queryAdvert(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, AdvertDetailExDataHelper.ENTITY);
    }
}
