package kd.tsc.tsirm.business.domain.intv.service.intvmail;

/**
 * The values put into interview messages.
 */
public class IntvVariableInfoHelper {

    /** A value as a message shows it: none is empty. */
    public static String handel(String value) {
        return value == null ? "" : value;
    }
}
