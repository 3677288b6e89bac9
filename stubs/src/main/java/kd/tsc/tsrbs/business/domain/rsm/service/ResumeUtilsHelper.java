// Stand-in for the recruitment services' resume utilities: a warning tip at a field.
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.form.FieldTip;

public class ResumeUtilsHelper {

    public static FieldTip createFieldTip(String message, String fieldKey) {
        return new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.others, fieldKey, message);
    }
}
