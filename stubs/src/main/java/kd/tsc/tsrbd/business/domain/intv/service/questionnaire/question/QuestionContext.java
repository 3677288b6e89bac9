// Stand-in for the recruitment base data's questionnaire question kinds, by their questiontype code.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import java.util.Map;

public class QuestionContext {

    /** "1" a single choice among options, "2" a text answer. */
    private static final Map<String, IQuestionHandlerStrategy> STRATEGIES = Map.of("1", () -> "singleChoice", "2", () -> "simpleAnswer");

    public static Map<String, IQuestionHandlerStrategy> getStrategyMap() {
        return STRATEGIES;
    }
}
