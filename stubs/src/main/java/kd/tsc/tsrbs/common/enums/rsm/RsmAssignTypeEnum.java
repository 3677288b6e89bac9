// Stand-in for the recruitment services' ways of assigning resumes to positions by keyword, by code.
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmAssignTypeEnum {

    RESUME_TITLE("1", "简历标题"),
    RESUME_CONTENT("2", "简历内容");

    private final String code;
    private final String value;

    RsmAssignTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
