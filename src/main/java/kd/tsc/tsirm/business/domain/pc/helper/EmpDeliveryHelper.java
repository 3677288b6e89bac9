package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 员工投递帮助类: an employee's deliveries of CVs to adverts (tsirm_empdelivery).
 */
public class EmpDeliveryHelper {

    /** The latest delivery of any of the CVs to the advert, with its application file; none, null. */
    public static DynamicObject getLatestDeliveryRecordByAdvertId(List<Long> cvIds, Long advertId) {
        DynamicObject[] deliveries = BusinessDataServiceHelper.load("tsirm_empdelivery", "id,empcv,advert,appfile,deliverytime",
            new QFilter("empcv.id", "in", cvIds).and(new QFilter("advert.id", "=", advertId)).toArray());
        return Arrays.stream(deliveries)
            .max(Comparator.comparing(row -> row.getDate("deliverytime"), Comparator.nullsFirst(Comparator.<Date>naturalOrder())))
            .orElse(null);
    }
}
