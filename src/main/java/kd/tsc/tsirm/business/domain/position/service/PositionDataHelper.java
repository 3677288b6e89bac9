package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 职位数据帮助类.
 */
public class PositionDataHelper {

    /**
     * Recounts the failed, published and stopped adverts (status E, S, D) of the position the page
     * shows, into the stored position and the page's data.
     */
    public static void setPubAdvNum(IFormView positionView) {
        DynamicObject data = positionView.getModel().getDataEntity();
        DynamicObject position = BusinessDataServiceHelper.loadSingle(data.getPkValue(), "tsirm_position");
        if (position == null) {
            return;
        }
        String[][] counts = {{"E", "erradvcount"}, {"S", "succadvcount"}, {"D", "stopadvcount"}};
        for (String[] count : counts) {
            long number = QueryServiceHelper.query("tsirm_advertdetailex", "id", new QFilter("position.id", "=", position.getPkValue())
                .and(new QFilter("advertstatus", "=", count[0])).toArray()).size();
            position.set(count[1], number);
            data.set(count[1], number);
        }
        SaveServiceHelper.save(new DynamicObject[]{position});
        positionView.updateView();
    }
}
