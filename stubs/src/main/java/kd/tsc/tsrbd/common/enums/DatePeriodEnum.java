// Stand-in for the recruitment base data's date periods, by code.
package kd.tsc.tsrbd.common.enums;

public enum DatePeriodEnum {

    TODAY("today"),
    THIS_WEEK("thisweek"),
    THIS_MONTH("thismonth"),
    PAST_THREE_MONTH("pastthreemonth"),
    PAST_ONE_YEAR("pastoneyear");

    private final String code;

    DatePeriodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
