package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * AI 功能开关：每个场景（如 positionjd）一行 tsirm_aiconfig，enable 为开
 */
public class AiConfigHelper {

    private static final AiConfigHelper INSTANCE = new AiConfigHelper();

    private AiConfigHelper() {
    }

    public static AiConfigHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the AI function of the scene is switched on; off when no row says so. */
    public boolean getIfOpen(String scene) {
        return QueryServiceHelper.exists("tsirm_aiconfig",
            new QFilter("number", "=", scene).and(new QFilter("enable", "=", "1")).toArray());
    }
}
