/*
 * Reads and writes standard resume fields in batches by id: merged-resume lookup, rebuilding
 * talent pool links from reserve records, stamping modify and activation info, and flat query
 * rows. Each writing method loads entities with just the fields it changes, sets them in memory
 * and saves the whole batch in one update call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 标准简历数据读写
 */
public class StandardResumeDataHelper {

    private static final String STDRSM = "tsirm_stdrsm";

    private StandardResumeDataHelper() {
    }

    /** The ids of the resumes merged into the given ones (their merge link mid points at them). */
    public static List<Long> getMergeStdIds(List<Long> stdRsmIds) {
        // Any row whose id is among the given ids is dropped, so a given resume whose mid names
        // itself is not returned; given [5] with rows of mid 5 being 5, 8 and 9, the result is [8,
        // 9].
        return QueryServiceHelper.query(STDRSM, "id", new QFilter[]{new QFilter("mid", "in", stdRsmIds)}).stream()
                .map(row -> row.getLong("id")).filter(id -> !stdRsmIds.contains(id)).collect(Collectors.toList());
    }

    /** Rebuilds each resume's talentpool field from its reserve records. */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        // Loaded as entities rather than flat rows so that the talentpool collection can be
        // rewritten and saved.
        DynamicObject[] resumes = BusinessDataServiceHelper.load(STDRSM, "talentpool", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        // Reserve records grouped per resume, as resume id to the list of its pool ids.
        Map<Long, List<Long>> poolIds = QueryServiceHelper.query("tsirm_reservere", "stdrsm.id,talentpool.id",
                new QFilter[]{new QFilter("stdrsm.id", "in", stdRsmIds)}).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("stdrsm.id"), Collectors.mapping(row -> row.getLong("talentpool.id"), Collectors.toList())));
        // All pools named by any reserve record are loaded in one call, with the ids deduplicated,
        // and indexed by id.
        Map<Long, DynamicObject> pools = Arrays.stream(BusinessDataServiceHelper.load("tsirm_talentpool", "id,name,number",
                new QFilter[]{new QFilter("id", "in", poolIds.values().stream().flatMap(List::stream).distinct().collect(Collectors.toList()))}))
                .collect(Collectors.toMap(pool -> pool.getLong("id"), Function.identity()));
        for (DynamicObject resume : resumes) {
            DynamicObjectCollection talentPools = resume.getDynamicObjectCollection("talentpool");
            // Clearing first makes the field mirror the reserve records exactly; a resume with no
            // reserve records ends with an empty talentpool.
            talentPools.clear();
            for (Long poolId : poolIds.getOrDefault(resume.getLong("id"), List.of())) {
                DynamicObject pool = pools.get(poolId);
                // A pool id that did not load is skipped rather than written as an empty link.
                if (pool != null) {
                    // addNew appends a row to the multi-value field, and fbasedataid holds the
                    // pool object itself.
                    talentPools.addNew().set("fbasedataid", pool);
                }
            }
        }
        SaveServiceHelper.update(resumes);
    }

    public static void updateModifyTime(List<Long> stdRsmIds) {
        DynamicObject[] resumes = BusinessDataServiceHelper.load(STDRSM, "modifytime", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        // One timestamp is shared by every resume in the batch.
        Date now = new Date();
        for (DynamicObject resume : resumes) {
            resume.set("modifytime", now);
        }
        SaveServiceHelper.update(resumes);
    }

    /** Flat rows of the resumes: id and the given fields. */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> stdRsmIds, String selectFields) {
        // selectFields is a comma-separated field list; id is always prepended, so callers need
        // not name it.
        return QueryServiceHelper.query(STDRSM, "id," + selectFields, new QFilter[]{new QFilter("id", "in", stdRsmIds)})
                .toArray(new DynamicObject[0]);
    }

    /** The resume's flat row: id, empid (the employee behind it), fullname, number; null when none. */
    public static DynamicObject queryOne(Long stdRsmId) {
        return QueryServiceHelper.queryOne(STDRSM, "id,empid,fullname,number", new QFilter[]{new QFilter("id", "=", stdRsmId)});
    }

    /** The resumes' flat rows (id, fullname, number) by id. */
    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIds) {
        // If a resume appears twice, the first row is kept, because toMap would otherwise throw on
        // the repeated key.
        return QueryServiceHelper.query(STDRSM, "id,fullname,number", new QFilter[]{new QFilter("id", "in", stdRsmIds)}).stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), Function.identity(), (a, b) -> a));
    }

    /** Counts one more activation of each resume (a message, invitation or share sent to it), of the kind btnNum. */
    public static void updateStdRsmActivationInfo(String btnNum, List<Long> stdRsmIds) {
        DynamicObject[] resumes = BusinessDataServiceHelper.load(STDRSM, "activatecount,lastactivatetime,lastactivatetype",
                new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        Date now = new Date();
        for (DynamicObject resume : resumes) {
            // The count grows by one per call, for example 3 becomes 4, while the last time and
            // type are overwritten with now and btnNum.
            resume.set("activatecount", resume.getLong("activatecount") + 1);
            resume.set("lastactivatetime", now);
            resume.set("lastactivatetype", btnNum);
        }
        SaveServiceHelper.update(resumes);
    }
}
