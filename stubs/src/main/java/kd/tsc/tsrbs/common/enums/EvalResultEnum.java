// Stand-in for the recruitment services' interview evaluation results, by code.
package kd.tsc.tsrbs.common.enums;

import kd.tsc.tsrbs.common.utils.EnumUtils;

public enum EvalResultEnum {

    PASS("A", "通过"),
    FAIL("B", "不通过"),
    PENDING("C", "待定");

    private final String code;
    private final String value;

    EvalResultEnum(String code, String value) {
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
        return EnumUtils.getValueByCode(code, EvalResultEnum.class);
    }
}
