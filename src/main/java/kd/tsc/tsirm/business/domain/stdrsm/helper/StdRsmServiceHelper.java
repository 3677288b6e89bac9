package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 标准简历查询
 */
public class StdRsmServiceHelper {

    private StdRsmServiceHelper() {
    }

    public static boolean isExists(QFilter[] filters) {
        return QueryServiceHelper.exists("tsirm_stdrsm", filters);
    }
}
