package kd.tsc.tsirm.business.domain.advert.service;

/**
 * 广告权限帮助类: the approval bill plugin holds its one instance.
 */
public class AdvertPermHelper {

    private static final AdvertPermHelper INSTANCE = new AdvertPermHelper();

    public static AdvertPermHelper getInstance() {
        return INSTANCE;
    }
}
