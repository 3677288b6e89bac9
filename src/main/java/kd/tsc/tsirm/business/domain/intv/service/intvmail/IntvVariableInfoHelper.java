package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The variables of interview messages.
 */
public class IntvVariableInfoHelper {

    /** A part of a variable's text: "" for none. */
    public static String handel(String value) {
        return value == null ? "" : value;
    }

    /** The position's variables: its name (interviewposition). */
    public static void setVariableInfoByPosition(Map<String, Object> variables, DynamicObject position) {
        variables.put("interviewposition", position == null ? "" : handel(position.getString("name")));
    }
}
