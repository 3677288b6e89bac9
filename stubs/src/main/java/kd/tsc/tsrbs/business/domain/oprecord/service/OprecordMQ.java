// Stand-in for the recruitment services' operation record queue: each record sent is stored at once as a tsrbs_oprecord row (bizentry, bizobj, bizobjname, opnumber, oprtext, operator, operatorname, optime).
package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public class OprecordMQ {

    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> models) {
        DynamicObject[] records = new DynamicObject[models.size()];
        for (int i = 0; i < records.length; i++) {
            OprecordMessageModel model = models.get(i);
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("tsrbs_oprecord");
            record.set("id", model.getModelId());
            record.set("bizentry", model.getBizentry());
            record.set("bizobj", model.getBizobj());
            record.set("bizobjname", model.getBizobjname());
            record.set("opnumber", model.getOpnumber());
            record.set("oprtext", model.getOprtext());
            record.set("operator", model.getOperator());
            record.set("operatorname", model.getOperatorname());
            record.set("optime", model.getOptime());
            records[i] = record;
        }
        SaveServiceHelper.save(records);
    }
}
