package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ChannelDetailViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

/**
 * 广告发布帮助类: the advert detail's edit page, its field changes and selectors.
 */
public class AdvertPublishHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    private AdvertPublishHelper() {
    }

    /** The open page whose id the view's page cache holds under the key, or null. */
    public static IFormView getPageFromCache(IFormView view, String cacheKey) {
        String pageId = view.getPageCache().get(cacheKey);
        return pageId == null ? null : view.getView(pageId);
    }

    /** An advert without its own admin org or business org takes the position's. */
    public static void setPosOrgAndBu(IFormView view, DynamicObject position) {
        if (position == null) {
            return;
        }
        DynamicObject stored = QueryServiceHelper.queryOne("tsirm_position", "id,adminorg.id,createorg.id",
            new QFilter("id", "=", position.getPkValue()).toArray());
        IDataModel model = view.getModel();
        if (stored != null && model.getValue("adminorg") == null && stored.getLong("adminorg.id") != 0L) {
            model.setValue("adminorg", stored.getLong("adminorg.id"));
        }
        if (stored != null && model.getValue("advertbuorg") == null && stored.getLong("createorg.id") != 0L) {
            model.setValue("advertbuorg", stored.getLong("createorg.id"));
        }
    }

    /** The operator must hold position rights on the advert's business org to start its approval. */
    public static boolean validateOperator(IFormView view) {
        DynamicObject org = view.getModel().getDataEntity().getDynamicObject("advertbuorg");
        if (org != null && AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position").contains(org.getLong("id"))) {
            return true;
        }
        view.showErrorNotification(ResManager.loadKDString("你没有该广告所属组织的权限，不能发起审批。", "AdvertPublishHelper_0", PROJECT));
        return false;
    }

    /** Turns the advert detail into its edit page. */
    public static void changePageForEdit(IFormView view) {
        view.setStatus(OperationStatus.EDIT);
        new PageAdvertContext(new ChannelDetailViewState(), view).changePageByState();
    }

    /** The reward period type changes the reward text's template. */
    public static void salaryTypePropertyChange(String name, IFormView view) {
        if ("rewardtype".equals(name)) {
            showReward(view);
        }
    }

    /** The reward currency shows its sign beside the reward. */
    public static void currencyPropertyChange(String name, IFormView view) {
        if ("rewardcurrency".equals(name)) {
            DynamicObject currency = view.getModel().getDataEntity().getDynamicObject("rewardcurrency");
            ((Label) view.getControl("currencysign")).setText(currency == null ? "" : currency.getString("sign"));
        }
    }

    /** A new reward or reward point amount is shown in the title area. */
    public static void otherPropertyChange(String name, IFormView view) {
        if ("reward".equals(name)) {
            showReward(view);
        } else if ("rewardpoint".equals(name)) {
            DynamicObject advert = view.getModel().getDataEntity();
            ((Label) view.getControl("title_rewardpoint")).setText(advert.getLong("rewardpoint") > 0
                ? IntrecoPageHelper.getRewardPointTpl(advert) : "");
        }
    }

    /** An end date before the start date is cleared, with a tip. */
    public static void rangeDatePropertyChange(String name, IFormView view) {
        if (!"startdate".equals(name) && !"enddate".equals(name)) {
            return;
        }
        Date start = (Date) view.getModel().getValue("startdate");
        Date end = (Date) view.getModel().getValue("enddate");
        if (start != null && end != null && end.before(start)) {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "AdvertPublishHelper_1", PROJECT));
            view.getModel().setValue("enddate", null);
        }
    }

    /** Scenes of recruitment category 1030 that are enabled; work places of the advert's business org. */
    public static void initAdvertF7Element(ListShowParameter parameter, String property, DynamicObject org) {
        if ("recruscene".equals(property)) {
            parameter.getListFilterParameter().setFilter(AdvertBusinessHelper.recruSceneFilter());
        } else if ("workaddr".equals(property) && org != null) {
            parameter.getListFilterParameter().setFilter(new QFilter("createorg.id", "=", org.getPkValue()));
        }
    }

    private static void showReward(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        long reward = advert.getLong("reward");
        ((Label) view.getControl("title_reward")).setText(reward > 0
            ? String.format(IntrecoPageHelper.getRewardTpl(advert), reward) : "");
    }
}
