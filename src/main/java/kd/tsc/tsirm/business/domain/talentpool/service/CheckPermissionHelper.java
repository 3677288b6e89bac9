package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 人才库权限
 */
public class CheckPermissionHelper {

    /** The labour-relation status classes of people who have left (resumes of status C in them are listed). */
    public static final List<Long> dimLabRelStatusIdList = Arrays.asList(1020L, 1030L);

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    private static final String POOL = "tsirm_talentpool";

    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The current user may use the talent pools: the view item on the pool entity. */
    public boolean checkTstpmPermission() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", POOL, VIEW_PERM_ITEM);
    }

    /**
     * The enabled pools the current user may view from a list over the bill form: the form's own
     * allocated preset (both presets for another form), the public pools when the user holds the
     * item on the entity, and the user's own private pools.
     */
    public DynamicObject[] selectComPerTalentPool(String entityName, String permItem, String billFormId) {
        long userId = RequestContext.get().getCurrUserId();
        boolean hasItem = PermissionServiceHelper.checkPermission(userId, "tsirm", entityName, permItem);
        List<Long> allPresets = Arrays.asList(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
        List<Long> presets = "tsirm_stdrsm_onjob".equals(billFormId) ? allPresets.subList(0, 1)
                : "tsirm_stdrsm_dimi".equals(billFormId) ? allPresets.subList(1, 2) : allPresets;
        return Arrays.stream(BusinessDataServiceHelper.load(POOL, "id,name,pooltype,creator,parent",
                        new QFilter[]{new QFilter("enable", "=", "1")}))
                .filter(pool -> presets.contains(pool.getLong("id")) || !allPresets.contains(pool.getLong("id"))
                        && ("B".equals(pool.getString("pooltype")) ? pool.getLong("creator") == userId : hasItem))
                .toArray(DynamicObject[]::new);
    }

    /** The candidate is held in a pool the current user may view. */
    public boolean isCurTalentAuth(long candidateId) {
        Set<Long> permitted = Arrays.stream(selectComPerTalentPool("tsirm_stdrsm", VIEW_PERM_ITEM, null))
                .map(pool -> pool.getLong("id")).collect(Collectors.toSet());
        return QueryServiceHelper.query("tsirm_reservere", "talentpool.id", new QFilter[]{new QFilter("stdrsm.id", "=", candidateId)})
                .stream().anyMatch(row -> permitted.contains(row.getLong("talentpool.id")));
    }

    /** Some of the candidates were deleted or blacklisted meanwhile. */
    public boolean checkDelBlackPermission(List<Long> candidateIds) {
        Set<Long> live = QueryServiceHelper.query("tsirm_stdrsm", "id", new QFilter[]{new QFilter("id", "in", candidateIds)
                        .and(new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus()))})
                .stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        return candidateIds.stream().anyMatch(id -> !live.contains(id));
    }

    /**
     * The candidates (existing resumes among those given) the current user may run a button's action on: all of
     * them when the user holds the button's item (its key) on the page's entity, else none.
     */
    public List<Long> getCurTalentAuth(String buttonKey, List<Long> candidateIds, String pageNumber) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", pageNumber, buttonKey)) {
            return new ArrayList<>(0);
        }
        return QueryServiceHelper.query("tsirm_stdrsm", "id", new QFilter[]{new QFilter("id", "in", candidateIds)}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
