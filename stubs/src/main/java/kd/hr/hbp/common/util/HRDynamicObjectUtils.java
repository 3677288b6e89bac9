// Stand-in for the HR platform's data object utilities.
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Set.of());
    }

    /** Copies every property of source onto target but the skipped ones; entries are copied row by row. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> skip) {
        Store.copy(source).values().forEach((name, value) -> {
            if (!skip.contains(name)) {
                target.set(name, value);
            }
        });
    }
}
