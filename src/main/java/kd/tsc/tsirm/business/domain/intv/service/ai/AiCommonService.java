/*
 * Abstract base with no members; subclasses get only the protected constructor.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

/**
 * AI 助手服务的基类
 */
public abstract class AiCommonService {

    protected AiCommonService() {
    }
}
