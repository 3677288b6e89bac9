// Stand-in for the host's query filter, evaluated on the stand-in's objects instead of turned into SQL.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * test checks one object in memory: values follows the property's dotted path through references
 * and through every row of an entry, matches decides on the values found, and the chained filters
 * are then folded in one by one. testAll, which the store helpers here run on each stored row,
 * passes a row when every filter in the array holds; a null array or a null filter passes. With
 * several values found, one match is enough, except that is null needs all of them empty and a
 * negated operator needs none to match.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** A like filter's value as a pattern, compiled when it first tests a value. */
    private Pattern pattern;
    /** The filters chained on, in order, each with true for and, false for or. */
    private final List<Map.Entry<Boolean, QFilter>> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A null filter adds nothing. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            chain.add(Map.entry(true, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** A null filter adds nothing. */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            chain.add(Map.entry(false, filter));
        }
        return this;
    }

    /** One readable line, as the runner prints a list's filters. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] || value instanceof long[] ? members(value) : value));
        chain.forEach(link -> out.append(link.getKey() ? " and " : " or ").append(link.getValue()));
        return chain.isEmpty() ? out.toString() : "(" + out + ")";
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(QFilter[] filters, DynamicObject object) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(object));
    }

    /** The chain left to right as written: a.and(b).or(c) is (a and b) or c. */
    public boolean test(DynamicObject object) {
        boolean result = matches(values(object, property));
        for (Map.Entry<Boolean, QFilter> link : chain) {
            result = link.getKey() ? result && link.getValue().test(object) : result || link.getValue().test(object);
        }
        return result;
    }

    private boolean matches(List<Object> found) {
        if ("is null".equals(cp)) {
            return found.stream().allMatch(v -> v == null || "".equals(v));
        }
        if ("is not null".equals(cp)) {
            return found.stream().anyMatch(v -> v != null && !"".equals(v));
        }
        if (cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp)) {
            return found.stream().noneMatch(v -> compare(v, cp.startsWith("not") ? cp.substring(4) : "="));
        }
        return found.stream().anyMatch(v -> compare(v, cp));
    }

    private boolean compare(Object actual, String op) {
        switch (op) {
            case "=":
                return same(actual, value);
            case "in":
                return members(value).stream().anyMatch(v -> same(actual, v));
            case "like":
            case "ftlike":
                return actual != null && likePattern().matcher(actual.toString()).matches();
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int order = order(actual, value);
                return ">".equals(op) ? order > 0 : ">=".equals(op) ? order >= 0 : "<".equals(op) ? order < 0 : order <= 0;
        }
    }

    private Pattern likePattern() {
        if (pattern == null) {
            pattern = Pattern.compile(value.toString().replace("%", ".*").replace("_", "."), Pattern.DOTALL);
        }
        return pattern;
    }

    private static Collection<?> members(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return List.of(value);
    }

    private static int order(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Number && b != null || b instanceof Number && a != null) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return a != null && b != null && truth(a) == truth(b);
        }
        return Objects.equals(a, b);
    }

    /** A boolean as stored or as compared: true, "true" or "1". */
    public static boolean truth(Object value) {
        return Boolean.TRUE.equals(value) || "true".equals(value.toString()) || "1".equals(value.toString());
    }

    /** The values a dotted path reaches: through references, and through every row of a collection. */
    public static List<Object> values(Object object, String path) {
        List<Object> out = new ArrayList<>();
        collect(object, path, out);
        return out;
    }

    private static void collect(Object object, String path, List<Object> out) {
        if (object instanceof Collection) {
            ((Collection<?>) object).forEach(row -> collect(row, path, out));
            return;
        }
        if (!(object instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject dynamicObject = (DynamicObject) object;
        if (dynamicObject.containsProperty(path)) {
            Object value = dynamicObject.get(path);
            if (value instanceof Collection) {
                if (((Collection<?>) value).isEmpty()) {
                    out.add(null);
                }
                ((Collection<?>) value).forEach(row -> out.add(row instanceof DynamicObject && ((DynamicObject) row).containsProperty("fbasedataid")
                    ? ((DynamicObject) row).get("fbasedataid") : row));
            } else {
                out.add(value);
            }
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(dynamicObject.get(path));
            return;
        }
        collect(dynamicObject.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }
}
