/*
 * Turns the first saved advert into a submitted approval bill. The bill's id goes back through the
 * custom show parameters of a fresh interaction context, and a fixed success text becomes the
 * operation message.
 */
package kd.tsc.tsirm.opplugin.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;

/**
 * 保存并发起审批 (savewithnoaudit): the saved advert's approval bill is submitted (B); the bill id goes
 * back in the interaction context's "id".
 */
public class AdvertSaveApprovalOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Only the first data entity gets a bill. Any further entities in the same call are not
        // read.
        DynamicObject advert = e.getDataEntities()[0];
        // Status "B" saves the bill as submitted, where AdvertModifyOpPlugin saves with "A".
        long billId = AdvertApprovalDataHelper.getInstance().saveApproval(advert, "B");
        InteractionContext context = new InteractionContext();
        // The id is stored as a string, so a page reading "id" gets text rather than a number.
        context.getCustShowParameter().put("id", String.valueOf(billId));
        getOperationResult().setInteractionContext(context);
        getOperationResult().setMessage(ResManager.loadKDString("发起审批成功。", "AdvertSaveApprovalOpPlugin_0", "tsc-tsirm-opplugin"));
    }
}
