// Stand-in for the recruitment services' operation record kinds, by code.
package kd.tsc.tsrbs.common.enums;

public enum OpDefEnum {

    SEND_NOTICE_APPFILE("sendnotice_appfile");

    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
