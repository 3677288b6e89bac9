package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * AI 面试问题: a batch of interview questions for an application file, from its position and the candidate's resume.
 */
public class InterviewAiService {

    private static final InterviewAiService INSTANCE = new InterviewAiService();

    private InterviewAiService() {
    }

    public static InterviewAiService getInstance() {
        return INSTANCE;
    }

    public String getAiQuestion(DynamicObject appFile) {
        return String.format(ResManager.loadKDString("1. 请介绍你与“%s”职位相关的经历。2. 你在%s方面最有把握的一项成果是什么？",
            "InterviewAiService_0", "tsc-tsirm-business"), appFile.getString("position.name"),
            appFile.getString("appres.highestspecialty"));
    }
}
