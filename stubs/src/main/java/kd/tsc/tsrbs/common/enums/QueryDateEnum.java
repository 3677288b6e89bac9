// Stand-in for the recruitment services' date periods a date filter offers by default, by code.
package kd.tsc.tsrbs.common.enums;

public enum QueryDateEnum {

    TODAY("today", "今天"),
    THIS_WEEK("thisweek", "本周"),
    THIS_MONTH("thismonth", "本月");

    private final String code;
    private final String value;

    QueryDateEnum(String code, String value) {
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
