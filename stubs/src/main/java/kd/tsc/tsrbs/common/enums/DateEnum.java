// Stand-in for the recruitment services' date periods a list can be filtered by, by code.
package kd.tsc.tsrbs.common.enums;

public enum DateEnum {

    TODAY("today", "今天"),
    THIS_WEEK("thisweek", "本周"),
    THIS_MONTH("thismonth", "本月"),
    PAST_THREE_MONTH("pastthreemonth", "近三个月"),
    PAST_ONE_YEAR("pastoneyear", "近一年");

    private final String code;
    private final String value;

    DateEnum(String code, String value) {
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
