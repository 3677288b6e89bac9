// Stand-in for the host's attachment service: attachments are the store's bos_attachment rows (formid, pkid, attachkey, uid, name, url, ...; pageid while still temporary).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {

    /** The attachments of one object's attachment panel, each a map of its fields that the caller may change. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter[] filters = {new QFilter("formid", "=", formId), new QFilter("pkid", "=", pkId), new QFilter("attachkey", "=", attachKey)};
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Store.rows("bos_attachment")) {
            if (QFilter.testAll(filters, row)) {
                attachments.add(new LinkedHashMap<>(row.values()));
            }
        }
        return attachments;
    }

    /** As above; the flag changes nothing here. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean flag) {
        return getAttachments(formId, pkId, attachKey);
    }

    /** Drops an attachment uploaded on a page and not saved. */
    public static void removeTemp(String formId, String pageId, Object uid) {
        DeleteServiceHelper.delete("bos_attachment", new QFilter[]{new QFilter("formid", "=", formId),
            new QFilter("pageid", "=", pageId), new QFilter("uid", "=", uid)});
    }
}
