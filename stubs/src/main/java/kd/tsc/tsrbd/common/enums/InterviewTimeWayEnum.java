// Stand-in for the recruitment base data's entrances to the interview time page.
package kd.tsc.tsrbd.common.enums;

public enum InterviewTimeWayEnum {

    /** From the resumes selected in resume screening. */
    ENTRANCE_SELECTED,
    /** From an application file of the recruitment app. */
    ENTRANCE_IRM
}
