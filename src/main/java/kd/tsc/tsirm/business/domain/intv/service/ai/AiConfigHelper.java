package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The AI switches of the recruitment app: tsirm_aiconfig rows (number, enable).
 */
public class AiConfigHelper {

    private static final AiConfigHelper INSTANCE = new AiConfigHelper();

    public static AiConfigHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the switch of that number is on; off when none is set. */
    public boolean getIfOpen(String number) {
        return QueryServiceHelper.exists("tsirm_aiconfig",
                new QFilter("number", "=", number).and(new QFilter("enable", "=", true)).toArray());
    }
}
