package kd.tsc.tsirm.formplugin.web.advertising.approval;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @Description : 广告详情的审批记录页签插件: the approval bills of the advert it is opened for (custom param advertId)
 */
public class AdvertApprovalTabList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Object advertId = this.getView().getFormShowParameter().getCustomParam("advertId");
        setFilterEvent.addCustomQFilter(new QFilter("adverts.fbasedataid.id", "=", advertId));
    }
}
