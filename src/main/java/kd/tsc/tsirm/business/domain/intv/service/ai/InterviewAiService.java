package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Interview questions for an interviewer, from the application's position and the resume's highlights and
 * concerns. The AI text service that writes them on the platform cannot be had here: the questions are
 * put together from those same facts instead.
 */
public class InterviewAiService {

    private static final InterviewAiService INSTANCE = new InterviewAiService();

    public static InterviewAiService getInstance() {
        return INSTANCE;
    }

    /** One batch of questions, numbered after the batches the application file already holds. */
    public String getAiQuestion(DynamicObject appFile) {
        String history = appFile.getString("interviewerquestion_tag");
        int batch = HRStringUtils.isEmpty(history) ? 1 : SerializationUtils.fromJsonString(history, ArrayList.class).size() + 1;
        List<String> questions = new ArrayList<>();
        questions.add(ResManager.loadKDString("请结合应聘的“{0}”岗位，介绍一段最能体现您胜任能力的经历。", "InterviewAiService_0",
            "tsc-tsirm-business", appFile.getString("position.name")));
        labels(appFile.getString("talenthighlight_tag"), appFile.getDynamicObjectCollection("talenthighlightlabel")).forEach(light ->
            questions.add(ResManager.loadKDString("简历亮点“{0}”：请举例说明您在其中的具体贡献。", "InterviewAiService_1", "tsc-tsirm-business", light)));
        labels(appFile.getString("talentconcern_tag"), appFile.getDynamicObjectCollection("talentconcernlabel")).forEach(concern ->
            questions.add(ResManager.loadKDString("关注点“{0}”：请说明相关情况。", "InterviewAiService_2", "tsc-tsirm-business", concern)));
        StringBuilder text = new StringBuilder(ResManager.loadKDString("第{0}批面试问题：", "InterviewAiService_3", "tsc-tsirm-business", batch));
        for (int i = 0; i < questions.size(); i++) {
            text.append('\n').append(i + 1).append(". ").append(questions.get(i));
        }
        return text.toString();
    }

    private static List<String> labels(String text, DynamicObjectCollection labels) {
        List<String> names = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(text)) {
            names.add(text);
        }
        if (labels != null) {
            labels.forEach(label -> names.add(label.getDynamicObject("fbasedataid").getString("name")));
        }
        return names;
    }
}
