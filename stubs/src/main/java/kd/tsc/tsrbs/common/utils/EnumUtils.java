// Stand-in for the recruitment services' enum utilities: enums with a code (getCode) and a display value (getValue).
package kd.tsc.tsrbs.common.utils;

import java.util.Arrays;
import java.util.Objects;

public class EnumUtils {

    /** The constant whose getCode() is code, or null. */
    public static <E extends Enum<E>> E getEnumByCode(String code, Class<E> type) {
        return Arrays.stream(type.getEnumConstants()).filter(constant -> Objects.equals(code, read(constant, "getCode")))
            .findFirst().orElse(null);
    }

    /** The getValue() of the constant whose getCode() is code, or null. */
    public static <E extends Enum<E>> String getValueByCode(String code, Class<E> type) {
        E constant = getEnumByCode(code, type);
        return constant == null ? null : read(constant, "getValue");
    }

    static String read(Enum<?> constant, String getter) {
        try {
            return (String) constant.getClass().getMethod(getter).invoke(constant);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(constant.getDeclaringClass() + " has no " + getter, e);
        }
    }
}
