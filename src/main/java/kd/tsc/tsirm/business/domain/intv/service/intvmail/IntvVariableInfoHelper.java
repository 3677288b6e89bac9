package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The values put into interview messages.
 */
public class IntvVariableInfoHelper {

    /** A value as a message shows it: none is empty. */
    public static String handle(String value) {
        return value == null ? "" : value;
    }

    /** The position's variables: its name (interviewposition). */
    public static void setVariableInfoByPosition(Map<String, Object> variables, DynamicObject position) {
        variables.put("interviewposition", position == null ? "" : handle(position.getString("name")));
    }
}
