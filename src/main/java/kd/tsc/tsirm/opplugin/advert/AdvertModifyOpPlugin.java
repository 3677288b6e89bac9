package kd.tsc.tsirm.opplugin.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;

/**
 * 修改广告 (edit, waitpubmodify): the message is the id of the approval bill the change goes through
 * (saved, A), or "0" when the advert's channel needs no approval and the advert is edited in place.
 */
public class AdvertModifyOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (e.getDataEntities().length == 0) {
            return;
        }
        DynamicObject advert = e.getDataEntities()[0];
        long billId = AdvertConfigHelper.needAuditByChannel(advert) ? AdvertApprovalDataHelper.getInstance().saveApproval(advert, "A") : 0L;
        getOperationResult().setMessage(String.valueOf(billId));
    }
}
