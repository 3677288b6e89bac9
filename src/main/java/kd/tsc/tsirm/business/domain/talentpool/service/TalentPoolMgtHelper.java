package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库管理
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tsirm_talentpool");

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /** The fields a tree node is built from. */
    public static String selectProperties() {
        return "id,number,name,parent,longnumber,level,pooltype,creator,enable,seclevel.index";
    }

    /** The pool with this id while it exists and is enabled: one element, or none. */
    public static DynamicObject[] getDynamicObjects(Long id) {
        return talentPoolMgtServiceHelper.query(selectProperties(),
                new QFilter[]{new QFilter("id", "=", id).and(new QFilter("enable", "=", "1"))}, null);
    }

    /** The ids among these that name no enabled pool. */
    public List<Long> getNotExistsIds(List<Long> talentPoolIds) {
        Set<Long> live = Arrays.stream(talentPoolMgtServiceHelper.query("id",
                        new QFilter[]{new QFilter("id", "in", talentPoolIds).and(new QFilter("enable", "=", "1"))}, null))
                .map(pool -> pool.getLong("id")).collect(Collectors.toSet());
        return talentPoolIds.stream().filter(id -> !live.contains(id)).collect(Collectors.toList());
    }

    /** The page a pool list serves: its pageNumber parameter, else its form id; null without a view. */
    public String getPageParam(IFormView view) {
        if (view == null) {
            return null;
        }
        Object pageNumber = view.getFormShowParameter().getCustomParam("pageNumber");
        return pageNumber != null ? pageNumber.toString() : view.getFormShowParameter().getFormId();
    }
}
