package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The AI switches of recruitment (tsirm_aiconfig rows: number, enable).
 */
public class AiConfigHelper {

    private static final AiConfigHelper INSTANCE = new AiConfigHelper();

    public static AiConfigHelper getInstance() {
        return INSTANCE;
    }

    /** True when the switch of that number is on. */
    public boolean getIfOpen(String number) {
        return QueryServiceHelper.exists("tsirm_aiconfig", new QFilter[]{new QFilter("number", "=", number), new QFilter("enable", "=", true)});
    }
}
