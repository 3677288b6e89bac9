/*
 * Fills two text fields of the advert status guide page with localized explanations before data is
 * bound.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 广告状态说明提示页
 */
public class AdvertOperguideEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IDataModel model = this.getModel();
        // The first text says that stopping and starting offline adverts only records their
        // status, and that plugin-published adverts must also be stopped on the external channel
        // site. The second says that starting an advert raises an approval.
        model.setValue("adverttext1", ResManager.loadKDString("“线下发布”广告的停用、启用操作仅用于记录线下广告的状态，实际不生效。\r\n“插件发布”广告的停用操作仅作内部记录，您仍需前往外部渠道网站手动停用，\r\n以停止接收简历。同时，“插件发布”的广告停用后无启用操作。", "AdvertOperguideEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        model.setValue("adverttext2", ResManager.loadKDString("广告启用将发起审批，审批通过后将自动发布至所选渠道。", "AdvertOperguideEdit_2", "tsc-tsirm-formplugin", new Object[0]));
    }
}
