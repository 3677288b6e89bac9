package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

/**
 * 广告审批单(tsirm_advertbill)数据帮助类.
 */
public class AdvertApprovalDataHelper {

    public static final String ENTITY = "tsirm_advertbill";

    private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper();

    public static AdvertApprovalDataHelper getInstance() {
        return INSTANCE;
    }

    /** The stored approval bill, or null when it was deleted. */
    public DynamicObject loadApprovalData(long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /**
     * The advert's approval bill in the status given: its bill while that is still open (saved A or
     * returned G), else a new one; the bill lists the advert among its adverts, and the advert then
     * points at it. Returns the bill id.
     */
    public long saveApproval(DynamicObject advert, String billStatus) {
        DynamicObject bill = advert.getLong("approvalid") == 0L ? null : loadApprovalData(advert.getLong("approvalid"));
        if (bill == null || !"A".equals(bill.getString("billstatus")) && !"G".equals(bill.getString("billstatus"))) {
            bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            CodeRuleUtils.generateOneCodeRule("billno", ENTITY, bill);
            bill.set("position", advert.get("position"));
            bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user"));
            bill.set("createtime", new Date());
        }
        bill.set("billstatus", billStatus);
        DynamicObjectCollection adverts = bill.getDynamicObjectCollection("adverts");
        if (adverts.stream().noneMatch(row -> row.getLong("fbasedataid.id") == advert.getLong("id"))) {
            adverts.addNew().set("fbasedataid", advert);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        advert.set("approvalid", bill.getLong("id"));
        advert.set("advbillno", bill.getString("billno"));
        advert.set("approvestatus", billStatus);
        SaveServiceHelper.save(new DynamicObject[]{advert});
        return bill.getLong("id");
    }
}
