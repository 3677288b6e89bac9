// Stand-in for the recruitment services' coding rule utility: the next free six-digit number of an entity.
package kd.tsc.tsrbs.common.utils;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class CodeRuleUtils {

    /** Sets field of object to the next number the entity's stored rows do not hold yet, and returns it. */
    public static String generateOneCodeRule(String field, String entity, DynamicObject object) {
        Set<String> taken = Store.rows(entity).stream().map(row -> row.getString(field)).collect(Collectors.toSet());
        int next = taken.size();
        String code;
        do {
            code = String.format("%06d", ++next);
        } while (taken.contains(code));
        object.set(field, code);
        return code;
    }
}
