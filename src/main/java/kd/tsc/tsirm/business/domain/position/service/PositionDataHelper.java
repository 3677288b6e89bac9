/*
 * Static helpers for positions, their application bills and snapshots, the position form's F7
 * filters, and the display texts of the detail page. The bill readers share one query that sorts
 * bills latest first. The four text helpers share the "不限" text and the range formatter.
 * setPubAdvNum recounts advert statuses and writes the counts both to the database and to the open
 * page.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;

/**
 * 招聘职位数据：职位、职位申请单、职位快照的读取，F7过滤条件，以及详情页的展示文本
 */
public class PositionDataHelper {

    /**
     * Resource project under which every localized text of this class is looked up.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    private PositionDataHelper() {
    }

    /**
     * F7 filters of the position form, by field: enabled rows only; job levels and grades of the
     * chosen job scheme; work places in the chosen work country. The creating org has none here.
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel model) {
        // Each of the eight fields gets its own QFilter object, because the narrowing below calls
        // and() without storing the result back, and a shared object would narrow every field at
        // once.
        HashMap<String, QFilter> filters = new HashMap<>(16);
        for (String field : new String[]{"education", "recruscene", "jobscm", "workaddrs",
            "lowjoblevel", "highjoblevel", "lowjobgrade", "highjobgrade"}) {
            filters.put(field, new QFilter("enable", "=", "1"));
        }
        // With no job scheme chosen, the level and grade filters keep only the enable condition.
        DynamicObject jobScm = (DynamicObject) model.getValue("jobscm");
        if (jobScm != null) {
            for (String field : new String[]{"lowjoblevel", "highjoblevel", "lowjobgrade", "highjobgrade"}) {
                filters.get(field).and(new QFilter("jobscm", "=", jobScm.getLong("id")));
            }
        }
        // Without a work country, work places are filtered on enable alone.
        DynamicObject country = (DynamicObject) model.getValue("workcountry");
        if (country != null) {
            filters.get("workaddrs").and(new QFilter("country", "=", country.getLong("id")));
        }
        return filters;
    }

    /**
     * A null id returns null without querying.
     */
    public static DynamicObject getPositionObjByPositionId(Long positionId) {
        return positionId == null ? null : BusinessDataServiceHelper.loadSingle(positionId, "tsirm_position");
    }

    /** The position's latest application bill (by creation time), or null. */
    public static DynamicObject getPositionBill(DynamicObject position) {
        // Index 0 is the latest bill because getPositionBills sorts newest first; a null
        // exceptBillId excludes nothing.
        DynamicObject[] bills = getPositionBills(position, null);
        return bills.length == 0 ? null : bills[0];
    }

    /** The position's other application bills, latest first. */
    public static DynamicObject[] getHisPositionBills(DynamicObject position, Long exceptBillId) {
        return getPositionBills(position, exceptBillId);
    }

    /**
     * A null position yields an empty array, so callers can index-check instead of null-checking.
     */
    private static DynamicObject[] getPositionBills(DynamicObject position, Long exceptBillId) {
        if (position == null) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("position", "=", position.getLong("id"));
        if (exceptBillId != null) {
            filter.and(new QFilter("id", "!=", exceptBillId));
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load("tsirm_positionbill", "id,position,createtime", filter.toArray());
        // Sorted descending by createtime with null times last, e.g. times t1 < t2 and one null
        // come out as t2, t1, null.
        Arrays.sort(bills, Comparator.comparing((DynamicObject bill) -> bill.getDate("createtime"),
            Comparator.nullsLast(Comparator.reverseOrder())));
        return bills;
    }

    public static DynamicObject getPositionSnapDynById(Long positionSnapId) {
        return BusinessDataServiceHelper.loadSingle(positionSnapId, "tsirm_positionsnap");
    }

    /** 招聘人数: "不限" when not limited, else "N人". */
    public static String recruitnumTras(long recruitNum, boolean noLimit) {
        // The {0} slot takes recruitNum, so 5 becomes "5人".
        return noLimit ? noLimit() : ResManager.loadKDString("{0}人", "PositionDataHelper_1", PROJECT, recruitNum);
    }

    /** 学历要求: "不限" when not limited, else the education's name ("" without one). */
    public static String eduTras(DynamicObject education, boolean noLimit) {
        if (noLimit) {
            return noLimit();
        }
        // When not limited and no education is set, the text is empty rather than null.
        return education == null ? "" : education.getString("name");
    }

    /** 年龄要求, e.g. "20-35岁", "20岁以上", "35岁以下". */
    public static String ageTras(long ageDown, long ageUp, boolean noLimit) {
        return noLimit ? noLimit() : range(ageDown, ageUp, ResManager.loadKDString("岁", "PositionDataHelper_2", PROJECT));
    }

    /** 工作年限要求, e.g. "3-5年", "3年以上", "5年以下". */
    public static String workexpTras(long workExpDown, long workExpUp, boolean noLimit) {
        return noLimit ? noLimit() : range(workExpDown, workExpUp, ResManager.loadKDString("年", "PositionDataHelper_3", PROJECT));
    }

    /**
     * Values of zero or below count as unset: (20,35) gives "20-35岁", (20,0) gives "20岁以上", (0,35)
     * gives "35岁以下", and (0,0) gives "".
     */
    private static String range(long down, long up, String unit) {
        if (down > 0 && up > 0) {
            return down + "-" + up + unit;
        }
        if (down > 0) {
            return down + unit + ResManager.loadKDString("以上", "PositionDataHelper_4", PROJECT);
        }
        return up > 0 ? up + unit + ResManager.loadKDString("以下", "PositionDataHelper_5", PROJECT) : "";
    }

    private static String noLimit() {
        return ResManager.loadKDString("不限", "PositionDataHelper_0", PROJECT);
    }

    /** The positions the current user may see: those of the admin orgs the position view right is granted on. */
    public static Set<Long> getHashPermPositionIds() {
        // A null filter means every org is permitted, so all positions are queried without a
        // filter.
        QFilter filter = PositionPermService.getInstance(null).getHavePermPositionQFilter();
        Set<Long> positionIds = new HashSet<>();
        QueryServiceHelper.query("tsirm_position", "id", filter == null ? null : filter.toArray())
            .forEach(position -> positionIds.add(position.getLong("id")));
        return positionIds;
    }

    /**
     * Recounts the failed, published and stopped adverts (status E, S, D) of the position the page
     * shows, into the stored position and the page's data.
     */
    public static void setPubAdvNum(IFormView positionView) {
        DynamicObject data = positionView.getModel().getDataEntity();
        // The stored position is reloaded by the page's primary key; if it is not yet saved,
        // nothing is counted.
        DynamicObject position = BusinessDataServiceHelper.loadSingle(data.getPkValue(), "tsirm_position");
        if (position == null) {
            return;
        }
        // Pairs each advert status code with the position field that holds its count.
        String[][] counts = {{"E", "erradvcount"}, {"S", "succadvcount"}, {"D", "stopadvcount"}};
        // One query fetches all the adverts of the position; the three counts are then taken in
        // memory from the same rows.
        DynamicObjectCollection adverts = QueryServiceHelper.query("tsirm_advertdetailex", "advertstatus",
            new QFilter("position.id", "=", position.getPkValue()).toArray());
        for (String[] count : counts) {
            long number = adverts.stream().filter(advert -> count[0].equals(advert.getString("advertstatus"))).count();
            position.set(count[1], number);
            // The page's data entity is updated too, so the form shows the new counts without
            // reloading.
            data.set(count[1], number);
        }
        SaveServiceHelper.save(new DynamicObject[]{position});
        // The refresh runs after the save, so the page and the database agree.
        positionView.updateView();
    }
}
