// Stand-in for the recruitment services' interview field captions.
package kd.tsc.tsrbs.common.enums;

public enum InterviewEnum {

    INTERVIEW_CREATE_TIME("面试创建日期");

    private final String value;

    InterviewEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
