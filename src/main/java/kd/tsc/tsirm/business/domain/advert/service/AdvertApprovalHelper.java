package kd.tsc.tsirm.business.domain.advert.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 广告审批单帮助类: the bill's publish page with one channel page per advert, the snapshot those
 * pages give the bill, and what a closed bill or advert page hands back.
 */
public class AdvertApprovalHelper {

    /** Cache key, in the bill's page cache, of the publish page id. */
    public static final String CACHE_PUBLISH_PAGE = "cachePublicPageId";

    /** Cache key prefix, in the publish page's cache, of each channel page id. */
    public static final String CACHE_CHANNEL_PAGE = "cache_channel_page_id_";

    private static final String[] SNAP_FIELDS = {"fullname", "reward", "rewardpoint", "startdate", "enddate"};

    private AdvertApprovalHelper() {
    }

    public static boolean existById(Object pkId) {
        return pkId != null && QueryServiceHelper.exists(AdvertApprovalDataHelper.ENTITY, new QFilter("id", "=", pkId).toArray());
    }

    /**
     * Embeds the publish page into the bill's "publishpanel", and into it one channel page for each
     * advert of the bill, in the bill's status; a bill with a snapshot shows its texts there. A page
     * embedded before is closed first.
     */
    public static void loadPublishAdvPage(IFormView view) {
        IFormView old = AdvertPublishHelper.getPageFromCache(view, CACHE_PUBLISH_PAGE);
        if (old != null) {
            old.close();
        }
        FormShowParameter publish = new FormShowParameter();
        publish.setFormId("tsirm_advertpublish");
        publish.setStatus(view.getFormShowParameter().getStatus());
        publish.getOpenStyle().setShowType(ShowType.InContainer);
        publish.getOpenStyle().setTargetKey("publishpanel");
        view.getPageCache().put(CACHE_PUBLISH_PAGE, publish.getPageId());
        view.showForm(publish);
        IFormView publishView = view.getView(publish.getPageId());
        Object billId = view.getModel().getDataEntity().getPkValue();
        Map<Long, JSONObject> snap = new HashMap<>();
        String snapText = view.getModel().getDataEntity().getString("advertsnap");
        if (snapText != null && !snapText.isEmpty()) {
            JSON.parseArray(snapText, JSONObject.class).forEach(row -> snap.put(row.getLong("id"), row));
        }
        for (DynamicObject advert : QueryServiceHelper.query(AdvertDetailExDataHelper.ENTITY, "id,channel.id",
            new QFilter("approvalid", "=", billId).toArray())) {
            BaseShowParameter channel = new BaseShowParameter();
            channel.setFormId("tsirm_advertchannel");
            channel.setPkId(advert.getLong("id"));
            channel.setStatus(publish.getStatus());
            channel.getOpenStyle().setShowType(ShowType.InContainer);
            channel.getOpenStyle().setTargetKey("channelpanel");
            publishView.getPageCache().put(CACHE_CHANNEL_PAGE + advert.getLong("channel.id"), channel.getPageId());
            publishView.showForm(channel);
            JSONObject texts = snap.get(advert.getLong("id"));
            if (texts != null) {
                IDataModel channelModel = view.getView(channel.getPageId()).getModel();
                channelModel.beginInit();
                // The snapshot keeps startdate and enddate as their time.
                for (String field : SNAP_FIELDS) {
                    channelModel.setValue(field, field.endsWith("date") ? texts.getDate(field) : texts.get(field));
                }
                channelModel.endInit();
            }
        }
    }

    /**
     * Puts the channel pages' advert texts into the bill's snapshot field "advertsnap". An advert
     * without a name cancels the operation with a message; then false.
     */
    public static boolean assembleApprovalSnapByPage(IFormView view, BeforeDoOperationEventArgs args) {
        IFormView publishView = AdvertPublishHelper.getPageFromCache(view, CACHE_PUBLISH_PAGE);
        JSONArray snap = new JSONArray();
        Map<String, String> cache = publishView == null ? Map.of() : publishView.getPageCache().getAll();
        for (Map.Entry<String, String> entry : cache.entrySet()) {
            IFormView channelView = entry.getKey().startsWith(CACHE_CHANNEL_PAGE) ? view.getView(entry.getValue()) : null;
            if (channelView == null) {
                continue;
            }
            DynamicObject advert = channelView.getModel().getDataEntity();
            String fullName = advert.getString("fullname");
            if (fullName == null || fullName.trim().isEmpty()) {
                args.setCancel(true);
                view.showErrorNotification(ResManager.loadKDString("请填写“%s”渠道的广告名称。", "AdvertApprovalHelper_0",
                    "tsc-tsirm-business", advert.getString("channel.name")));
                return false;
            }
            JSONObject row = new JSONObject();
            row.put("id", advert.getPkValue());
            for (String field : SNAP_FIELDS) {
                row.put(field, field.equals("fullname") ? fullName : advert.get(field));
            }
            snap.add(row);
        }
        view.getModel().setValue("advertsnap", snap.toJSONString());
        return true;
    }

    /**
     * A closed bill or advert page: the opener refreshes, and a text it handed back is shown as a
     * success.
     */
    public static void solveApprovalCallBack(IFormView view, ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        if (!"editadvert".equals(actionId) && !"close_approval_detail".equals(actionId)) {
            return;
        }
        view.invokeOperation("refresh");
        Object returned = event.getReturnData();
        if (returned instanceof String && !((String) returned).isEmpty()) {
            view.showSuccessNotification((String) returned);
        }
    }
}
