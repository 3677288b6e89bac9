package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * The advert detail page: its buttons follow the advert status (S published; A waiting, D stopped,
 * E failed) and the page status; its fields are editable only in the edit page.
 */
public class ChannelDetailViewState implements AdvertPageViewState {

    private static final String[] FIELDS = {"fullname", "recruscene", "workaddr", "startdate", "enddate", "isreward",
        "reward", "rewardtype", "rewardcurrency", "rewardpoint"};

    @Override
    public void changePage(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        boolean published = "S".equals(advert.getString("advertstatus"));
        boolean editing = view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        view.setVisible(!editing && !published, "startadvert", "waitpubmodify");
        view.setVisible(!editing && published, "stopadvert", "refreashadvert", "edit");
        view.setVisible(!editing && published && !advert.getBoolean("istop"), "top");
        view.setVisible(!editing && published && advert.getBoolean("istop"), "untop");
        view.setVisible(!editing && published && !advert.getBoolean("isurgent"), "urgent");
        view.setVisible(!editing && published && advert.getBoolean("isurgent"), "unurgent");
        view.setVisible(editing, "savewithnoaudit");
        view.setEnable(editing, FIELDS);
    }
}
