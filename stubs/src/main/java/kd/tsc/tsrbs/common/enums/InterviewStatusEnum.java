// Stand-in for the recruitment services' interview states, by code.
package kd.tsc.tsrbs.common.enums;

import kd.tsc.tsrbs.common.utils.EnumUtils;

public enum InterviewStatusEnum {

    ARRANGED("A", "已安排"),
    CANCELLED("B", "已取消"),
    FINISHED("C", "已结束");

    private final String code;
    private final String value;

    InterviewStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /** The display name of a code, null for an unknown one. */
    public static String valuesOf(String code) {
        return EnumUtils.getValueByCode(code, InterviewStatusEnum.class);
    }
}
