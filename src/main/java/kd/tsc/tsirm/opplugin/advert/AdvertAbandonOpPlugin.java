package kd.tsc.tsirm.opplugin.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 废弃广告申请单 (abandon): a returned bill (G), as the page holds it, is abandoned (F) for good; a bill
 * in any other status fails the operation.
 */
public class AdvertAbandonOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        for (DynamicObject bill : e.getDataEntities()) {
            if (!"G".equals(bill.getString("billstatus"))) {
                getOperationResult().setSuccess(false);
                getOperationResult().setMessage(ResManager.loadKDString("单据状态已变更，请刷新数据。", "AdvertAbandonOpPlugin_0", "tsc-tsirm-opplugin"));
                return;
            }
            bill.set("billstatus", "F");
            SaveServiceHelper.save(new DynamicObject[]{bill});
            getOperationResult().getSuccessPkIds().add(bill.getPkValue());
        }
    }
}
