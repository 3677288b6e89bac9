// Stand-in for the HR platform's history entity utilities.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id of the object a reference field holds (or the id the field holds itself), null when empty. */
    public static Long getDynamicObjectFieldId(DynamicObject object, String field) {
        Object value = object.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : Long.valueOf(value.toString());
    }
}
