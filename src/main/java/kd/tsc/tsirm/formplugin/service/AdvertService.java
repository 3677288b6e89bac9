/*
 * Shows a localized success notification on the given view after an advert operation. Each of the
 * keys top, untop, urgent and unurgent maps to its own message, and any other key shows nothing.
 */
package kd.tsc.tsirm.formplugin.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * @Description 广告管理
 **/
public class AdvertService {

    /**
     * Created eagerly once. The class holds no other fields, so all callers share this one
     * instance.
     */
    private static final AdvertService ADVERT_SERVICE = new AdvertService();

    public static AdvertService getInstance () {
        return ADVERT_SERVICE;
    }

    public void afterTopOrUrgent(String operateKey, IFormView formView){
        // Switching on a String throws NullPointerException when operateKey is null.
        switch (operateKey){
            case "top" :// 广告置顶
                formView.showSuccessNotification(ResManager.loadKDString("广告置顶成功。", "AdvertisingList_3", "tsc-tsirm-formplugin"));
                break;
            case "untop":// 取消广告置顶
                formView.showSuccessNotification(ResManager.loadKDString("广告取消置顶成功。", "AdvertisingList_4", "tsc-tsirm-formplugin"));
                break;
            case "urgent":// 广告急招
                formView.showSuccessNotification(ResManager.loadKDString("广告急招成功。", "AdvertisingList_5", "tsc-tsirm-formplugin"));
                break;
            case "unurgent":// 取消广告急招
                formView.showSuccessNotification(ResManager.loadKDString("广告取消急招成功。", "AdvertisingList_6", "tsc-tsirm-formplugin"));
                break;
            // Other operation keys pass through without a message.
            default:
                break;
        }
    }

}
