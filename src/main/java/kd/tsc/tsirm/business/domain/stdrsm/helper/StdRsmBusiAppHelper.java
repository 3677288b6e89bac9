/*
 * Builds the rows of two entry tables in a resume's detail, its application files and its
 * deliveries, each gathered for the main resume and the resumes merged into it, newest first. Each
 * method declares fields on a TableValueSetter in order, then adds rows whose values follow that
 * same order.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 标准简历的业务记录: a resume's applications and deliveries, as entry rows.
 */
public class StdRsmBusiAppHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    private StdRsmBusiAppHelper() {
    }

    /** The main resume and, when given, the resumes merged into it. */
    private static List<Long> stdRsmIds(Long mainStdRsmId, List<Long> mergeIds) {
        // The main id comes first, and merge ids already present are skipped, so main 5 with
        // merges [5, 7, 7] gives [5, 7].
        List<Long> ids = new ArrayList<>();
        ids.add(mainStdRsmId);
        if (mergeIds != null) {
            mergeIds.stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        }
        return ids;
    }

    /**
     * The application files of the resumes, newest first: the position applied for (applyposition, positionid)
     * and the file (checkappfile, appfileid).
     */
    public static TableValueSetter getMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        TableValueSetter setter = new TableValueSetter();
        // The order of these addField calls must match the argument order of addRow below.
        setter.addField("applyposition");
        setter.addField("positionid");
        setter.addField("checkappfile");
        setter.addField("appfileid");
        setter.addField("applytime");
        // The same localized link text fills the checkappfile cell of every row.
        String check = ResManager.loadKDString("查看应聘档案", "StdRsmBusiAppHelper_0", PROJECT);
        List<DynamicObject> appFiles = QueryServiceHelper.query("tsirm_appfile", "id,position.id,createtime",
                new QFilter[]{new QFilter("stdrsm.id", "in", stdRsmIds(mainStdRsmId, mergeIds))}, "createtime desc");
        // Names of all the positions are fetched in one query; a position that is not found leaves
        // its applyposition cell null.
        Map<Long, String> positionNames = QueryServiceHelper.query("tsirm_position", "id,name", new QFilter[]{new QFilter("id", "in",
                        appFiles.stream().map(row -> row.getLong("position.id")).collect(Collectors.toList()))}).stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("name")));
        // Rows keep the createtime descending order of the query.
        appFiles.forEach(row -> setter.addRow(positionNames.get(row.getLong("position.id")), row.getLong("position.id"), check,
                row.getLong("id"), row.get("createtime")));
        return setter;
    }

    /** The deliveries of the resumes, newest first: the delivery (rdelivery), its name and a link to its resume. */
    public static TableValueSetter getMainStdRsmDeliveryRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        TableValueSetter setter = new TableValueSetter();
        setter.addField("rdelivery");
        setter.addField("name");
        setter.addField("viewresume");
        setter.addField("deliverytime");
        // The same localized link text fills the viewresume cell of every delivery row.
        String view = ResManager.loadKDString("查看简历", "StdRsmBusiAppHelper_1", PROJECT);
        for (DynamicObject row : QueryServiceHelper.query("tsirm_rdelivery", "id,name,deliverytime",
                new QFilter[]{new QFilter("stdrsm.id", "in", stdRsmIds(mainStdRsmId, mergeIds))}, "deliverytime desc")) {
            // Values follow the field order: delivery id, name, link text, time.
            setter.addRow(row.getLong("id"), row.getString("name"), view, row.get("deliverytime"));
        }
        return setter;
    }
}
