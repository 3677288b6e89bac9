package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 疑似候选人: resumes that may be the same person, as they share a phone number or a mail address.
 */
public class SimilarServiceHelper {

    private SimilarServiceHelper() {
    }

    /**
     * The groups of mutually similar resumes among those given: each group keyed by its first resume (in the
     * order given), with the others in a list of their own.
     */
    public static Map<Long, List<Long>> querySimilarListEachOther(List<Long> stdRsmIds) {
        List<DynamicObject> rows = QueryServiceHelper.query("tsirm_stdrsm", "id,phone,email", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        List<DynamicObject> ordered = new ArrayList<>(rows.size());
        stdRsmIds.stream().distinct().forEach(id -> rows.stream().filter(row -> row.getLong("id") == id).forEach(ordered::add));
        Map<Long, List<Long>> groups = new LinkedHashMap<>();
        List<Long> grouped = new ArrayList<>();
        for (int i = 0; i < ordered.size(); i++) {
            DynamicObject first = ordered.get(i);
            if (grouped.contains(first.getLong("id"))) {
                continue;
            }
            List<Long> similar = new ArrayList<>();
            for (int j = i + 1; j < ordered.size(); j++) {
                DynamicObject other = ordered.get(j);
                if (!grouped.contains(other.getLong("id")) && (same(first, other, "phone") || same(first, other, "email"))) {
                    similar.add(other.getLong("id"));
                }
            }
            if (!similar.isEmpty()) {
                groups.put(first.getLong("id"), similar);
                grouped.addAll(similar);
            }
        }
        return groups;
    }

    private static boolean same(DynamicObject one, DynamicObject other, String field) {
        String value = one.getString(field);
        return value != null && !value.isBlank() && value.equals(other.getString(field));
    }
}
