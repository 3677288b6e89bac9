package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 招聘广告模板ext数据帮助类: the advert lists' rows and the orgs a user may see them in.
 */
public class AdvertTplExDataHelper {

    /** The query right on recruitment data. */
    public static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final AdvertTplExDataHelper INSTANCE = new AdvertTplExDataHelper();

    public static AdvertTplExDataHelper getInstance() {
        return INSTANCE;
    }

    /** The advert of a list row, with its approval bill id and position. */
    public DynamicObject queryAdvert(Long id) {
        return AdvertDetailExDataHelper.getInstance().getAdvertListByIds(id);
    }

    /** The orgs the current user holds the query right on the entity in. */
    public static List<Long> getAllPermOrgIds(String entity) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "tsirm", entity, PERM_ITEM_VIEW)
            .getHasPermOrgs();
    }

    /** Whether the current user holds the query right on adverts in every org. */
    public static boolean getAdvertOrgPerm() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "tsirm",
            AdvertDetailExDataHelper.ENTITY, PERM_ITEM_VIEW).hasAllOrgPerm();
    }
}
