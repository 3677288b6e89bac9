// Stand-in for the recruitment services' interview sign-in states, by code.
package kd.tsc.tsrbs.common.enums;

public enum SignStatusEnum {

    /** The candidate did not come to the interview. */
    UN_READY("C");

    private final String code;

    SignStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
