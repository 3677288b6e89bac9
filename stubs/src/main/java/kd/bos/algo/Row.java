// Stand-in for the host's data set row: values by selected field name.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    default String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
