package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 招聘广告业务帮助类: tips, default filters and checks shared by the advert lists, the advert detail
 * and the approval bill.
 */
public class AdvertBusinessHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /** The recruitment category whose scenes adverts may use. */
    public static final long RECRUIT_CATEGORY_ID = 1030L;

    private AdvertBusinessHelper() {
    }

    /**
     * The result of enabling adverts: a success tip, or the operation's own message as an error.
     */
    public static void showEnableAdvTip(IFormView view, OperationResult result) {
        if (result != null && result.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("广告启用成功。", "AdvertBusinessHelper_0", PROJECT));
            return;
        }
        String message = result == null ? null : result.getMessage();
        view.showErrorNotification(message == null || message.isEmpty()
            ? ResManager.loadKDString("广告启用失败。", "AdvertBusinessHelper_1", PROJECT) : message);
    }

    /**
     * The scene ids, of those given, that adverts may use: enabled scenes of recruitment category
     * 1030.
     */
    public static List<Long> removeRecruSceneId(List<Long> recruSceneIds) {
        QFilter filter = new QFilter("id", "in", recruSceneIds).and(recruSceneFilter());
        return QueryServiceHelper.query("tsirm_recruscene", "id", filter.toArray()).stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /** The scenes adverts may use, a new object on each call: enabled, of recruitment category 1030. */
    public static QFilter recruSceneFilter() {
        return new QFilter("recruitmentcategory.fbasedataid", "in", RECRUIT_CATEGORY_ID).and(new QFilter("enable", "=", "1"));
    }

    /**
     * The advert list's own filter, a new object on each call: adverts of the business orgs the
     * user holds position rights on.
     */
    public static QFilter getAdvListDefaultFilter() {
        return new QFilter("advertbuorg.id", "in", AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position"));
    }

    /**
     * Opens the advert's preview in a new tab.
     */
    public static void previewAdvert(IFormView view, Long advertId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_advertpreview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(ResManager.loadKDString("广告预览", "AdvertBusinessHelper_2", PROJECT));
        parameter.setCustomParam("advertId", advertId);
        view.showForm(parameter);
    }

    /**
     * Asks whether to leave without saving; a Yes answers the plugin's confirmCallBack with id
     * "datachange".
     */
    public static void showCustomConfirm(String changeDesc, AbstractFormPlugin plugin, IFormView view) {
        Map<Integer, String> buttons = Maps.newHashMapWithExpectedSize(2);
        buttons.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "AdvertBusinessHelper_3", PROJECT));
        buttons.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "AdvertBusinessHelper_4", PROJECT));
        String message = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "AdvertBusinessHelper_5", PROJECT);
        view.showConfirm(message, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
            new ConfirmCallBackListener("datachange", plugin), buttons);
    }

    /**
     * Whether the bill's position is still an audited, recruiting position (status A or C); if not,
     * the text to show.
     */
    public static Pair<Boolean, String> checkPositionAudit(DynamicObject approval) {
        DynamicObject position = approval.getDynamicObject("position");
        DynamicObject stored = position == null ? null : QueryServiceHelper.queryOne("tsirm_position", "id,positionstatus",
            new QFilter("id", "=", position.getPkValue()).toArray());
        if (stored != null && ("A".equals(stored.getString("positionstatus")) || "C".equals(stored.getString("positionstatus")))) {
            return Pair.of(Boolean.TRUE, null);
        }
        return Pair.of(Boolean.FALSE, ResManager.loadKDString("广告关联的职位未审核或已失效，不能修改。", "AdvertBusinessHelper_6", PROJECT));
    }

    /**
     * The reward switch: turned off, the reward fields are hidden and cleared; turned on, shown.
     */
    public static void isRewardSwitch(String name, ChangeData changeData, IFormView view) {
        if (!"isreward".equals(name)) {
            return;
        }
        boolean on = Boolean.TRUE.equals(changeData.getNewValue());
        view.setVisible(on, "reward", "rewardcurrency", "rewardpoint");
        if (!on) {
            view.getModel().setValue("reward", 0L);
            view.getModel().setValue("rewardpoint", 0L);
        }
    }

    /**
     * An advert takes deliveries while it is published (status S).
     */
    public static boolean isAdvertCanDelivery(Long advertId) {
        return QueryServiceHelper.exists(AdvertDetailExDataHelper.ENTITY,
            new QFilter("id", "=", advertId).and(new QFilter("advertstatus", "=", "S")).toArray());
    }
}
