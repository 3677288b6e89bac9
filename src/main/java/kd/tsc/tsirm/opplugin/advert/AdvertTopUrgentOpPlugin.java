/*
 * Sets or clears one boolean flag on each selected advert, chosen by the operation key. Every
 * advert is recorded as a success, and all are saved in one call.
 */
package kd.tsc.tsirm.opplugin.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 广告置顶、取消置顶、急招、取消急招 (top, untop, urgent, unurgent): the adverts' istop or isurgent flag is set or
 * cleared.
 */
public class AdvertTopUrgentOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        // Keys ending in "top" (top, untop) write istop. Every other key, such as urgent or
        // unurgent, writes isurgent.
        String field = operationKey.endsWith("top") ? "istop" : "isurgent";
        for (DynamicObject advert : e.getDataEntities()) {
            // The "un" prefix clears the flag: untop writes false and top writes true.
            advert.set(field, !operationKey.startsWith("un"));
            getOperationResult().getSuccessPkIds().add(advert.getPkValue());
        }
        SaveServiceHelper.save(e.getDataEntities());
    }
}
