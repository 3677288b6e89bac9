// Stand-in for the recruitment base data's handling of one kind of questionnaire question.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public interface IQuestionHandlerStrategy {

    /** The kind's name as the evaluation form control reads it: "singleChoice" or "simpleAnswer". */
    String getQuestionTypeName();
}
