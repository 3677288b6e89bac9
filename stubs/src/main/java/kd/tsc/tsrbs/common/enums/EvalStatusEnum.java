// Stand-in for the recruitment services' interview evaluation states, by code.
package kd.tsc.tsrbs.common.enums;

import kd.tsc.tsrbs.common.utils.EnumUtils;

public enum EvalStatusEnum {

    TO_EVALUATE("A", "待评价"),
    EVALUATED("C", "已评价");

    private final String code;
    private final String value;

    EvalStatusEnum(String code, String value) {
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
        return EnumUtils.getValueByCode(code, EvalStatusEnum.class);
    }
}
