package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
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

    /**
     * The main resume an id stands for: a resume merged into another (its mid names the main one) resolves to
     * that main resume; any other to itself. Flat row: id, datastatus, fullname, sourcevid, mid; null when none.
     */
    public static DynamicObject getStdRsmByMid(String entity, Long id) {
        String fields = "id,datastatus,fullname,sourcevid,mid";
        DynamicObject stdRsm = QueryServiceHelper.queryOne(entity, fields, new QFilter[]{new QFilter("id", "=", id)});
        if (stdRsm != null && stdRsm.getLong("mid") != 0L && stdRsm.getLong("mid") != id) {
            DynamicObject main = QueryServiceHelper.queryOne(entity, fields, new QFilter[]{new QFilter("id", "=", stdRsm.getLong("mid"))});
            return main == null ? stdRsm : main;
        }
        return stdRsm;
    }

    /** The resumes merged into the main one (their mid names it), the main one left out: flat rows with id. */
    public static DynamicObject[] getMidStdRsmIds(Long mainStdRsmId) {
        QFilter filter = new QFilter("mid", "=", mainStdRsmId).and(new QFilter("id", "!=", mainStdRsmId));
        return QueryServiceHelper.query("tsirm_stdrsm", "id", new QFilter[]{filter}).toArray(new DynamicObject[0]);
    }
}
