package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * AI 配置: whether an AI scene (tsirm_aiconfig rows: scene, enable) is switched on; a scene not configured is off.
 */
public class AiConfigHelper {

    private static final AiConfigHelper INSTANCE = new AiConfigHelper();

    private AiConfigHelper() {
    }

    public static AiConfigHelper getInstance() {
        return INSTANCE;
    }

    public boolean getIfOpen(String scene) {
        return QueryServiceHelper.exists("tsirm_aiconfig",
            new QFilter[] {new QFilter("scene", "=", scene), new QFilter("enable", "=", Boolean.TRUE)});
    }
}
