// Stand-in for the recruitment services' number utility: a number in Chinese numerals.
package kd.tsc.tsrbs.common.utils;

public class Num2ChUtils {

    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] UNITS = {"", "十", "百", "千"};

    /** 0 to 9999 in Chinese numerals: 3 -> 三, 10 -> 十, 21 -> 二十一, 105 -> 一百零五. */
    public static String toCH(int number) {
        if (number == 0) {
            return "零";
        }
        String digits = String.valueOf(number);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (digit != 0) {
                out.append(digit == 1 && unit == 1 && i == 0 ? "" : DIGITS.charAt(digit)).append(UNITS[unit]);
            } else if (out.length() > 0 && out.charAt(out.length() - 1) != '零' && digits.substring(i).chars().anyMatch(c -> c != '0')) {
                out.append('零');
            }
        }
        return out.toString();
    }
}
