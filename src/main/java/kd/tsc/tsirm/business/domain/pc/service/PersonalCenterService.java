package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 个人中心服务: an employee's own recruitment data.
 */
public class PersonalCenterService {

    private static final PersonalCenterService INSTANCE = new PersonalCenterService();

    public static PersonalCenterService getInstance() {
        return INSTANCE;
    }

    /** The CVs (tsirm_empcv) the user keeps; none, an empty array. */
    public DynamicObject[] getEmpCVs(long userId) {
        return BusinessDataServiceHelper.load("tsirm_empcv", "id,name", new QFilter("user.id", "=", userId).toArray());
    }
}
