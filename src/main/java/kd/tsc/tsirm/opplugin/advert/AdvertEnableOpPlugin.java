package kd.tsc.tsirm.opplugin.advert;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 启用广告 (startadvert): the adverts are published (status S) from now; a first publication also
 * sets the publish time. The operation asks nothing of the user, so the page tells the result itself.
 */
public class AdvertEnableOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        Date now = new Date();
        for (DynamicObject advert : e.getDataEntities()) {
            advert.set("advertstatus", "S");
            if (advert.get("pubtime") == null) {
                advert.set("pubtime", now);
            }
            advert.set("refreshtime", now);
            getOperationResult().getSuccessPkIds().add(advert.getPkValue());
        }
        SaveServiceHelper.save(e.getDataEntities());
        getOperationResult().setShowMessage(false);
    }
}
