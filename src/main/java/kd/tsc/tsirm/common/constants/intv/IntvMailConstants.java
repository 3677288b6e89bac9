package kd.tsc.tsirm.common.constants.intv;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The kinds of interview message templates (mail, sms) and receivers (intv, rece, cand) that preview labels are
 * named by; the pages that show previews fill them.
 */
public class IntvMailConstants {

    public static final Set<String> TEMPLATE_TYPE_SET = new LinkedHashSet<>();
    public static final Set<String> OBJ_TYPE_SET = new LinkedHashSet<>();

    private IntvMailConstants() {
    }
}
