package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;

/**
 * 职位首页数据: the organisations and recruitment processes of the positions a home card counts, and its counts.
 */
public class PositionHomeDataHelper {

    private static final String VIEW_PERM = "47150e89000000ac";

    private PositionHomeDataHelper() {
    }

    /**
     * The orgs whose recruitment the user may view on the home card: those where the user may see the candidate
     * lists (permission item 47150e89000000ac), in either range; all orgs for a grant over all.
     */
    public static List<Long> getHasPermViewOrgs(FormShowParameter showParameter) {
        long userId = RequestContext.get().getCurrUserId();
        Set<Long> orgIds = new LinkedHashSet<>();
        for (HasPermOrgResult result : new HasPermOrgResult[] {AppFileRightHelper.getManagePermResult(VIEW_PERM, userId),
            AppFileRightHelper.getMyChargePermResult(VIEW_PERM, userId)}) {
            if (result.hasAllOrgPerm()) {
                return Arrays.stream(BusinessDataServiceHelper.load("bos_org", "id", null))
                    .map(org -> org.getLong("id")).collect(Collectors.toList());
            }
            orgIds.addAll(result.getHasPermOrgs());
        }
        return new ArrayList<>(orgIds);
    }

    /** The orgs (id, name) among these that created positions, in the order given. */
    public static List<Map<String, String>> queryPositionAllUseOrg(List<Long> orgIds) {
        Set<Long> used = Arrays.stream(BusinessDataServiceHelper.load("tsirm_position", "createorg",
                new QFilter[] {new QFilter("createorg", "in", orgIds)}))
            .map(position -> position.getLong("createorg.id")).collect(Collectors.toSet());
        Map<Long, DynamicObject> found = Arrays.stream(BusinessDataServiceHelper.load("bos_org", "id,name",
                new QFilter[] {new QFilter("id", "in", new ArrayList<>(used))}))
            .collect(Collectors.toMap(org -> org.getLong("id"), Function.identity()));
        List<Map<String, String>> orgs = new ArrayList<>();
        for (Long orgId : new LinkedHashSet<>(orgIds)) {
            if (found.containsKey(orgId)) {
                orgs.add(orgMap(orgId, found.get(orgId)));
            }
        }
        return orgs;
    }

    /** The org (id, name) alone, or none when there is no such org. */
    public static List<Map<String, String>> getUserOrg(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        List<Map<String, String>> orgs = new ArrayList<>(1);
        if (org != null) {
            orgs.add(orgMap(orgId, org));
        }
        return orgs;
    }

    private static Map<String, String> orgMap(long orgId, DynamicObject org) {
        Map<String, String> orgMap = new HashMap<>(2);
        orgMap.put("id", String.valueOf(orgId));
        orgMap.put("name", org.getString("name"));
        return orgMap;
    }

    /** The recruitment processes (recruproc of tsirm_positionmanage) of the positions the home card counts. */
    public static List<Long> queryPositionRecruitProc(boolean isOwner, List<Long> orgIds) {
        List<Long> positionIds = AppFilePositionHelper.getPositionIdsRightRecruing("position", isOwner, orgIds);
        if (positionIds.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(BusinessDataServiceHelper.load("tsirm_positionmanage", "recruproc",
                new QFilter[] {new QFilter("position", "in", positionIds)}))
            .filter(manage -> manage.getDynamicObject("recruproc") != null)
            .map(manage -> manage.getLong("recruproc.id")).distinct().collect(Collectors.toList());
    }

    /** Shows the count on the home card's label. */
    public static void setHomeLabelValue(IFormView view, String labelKey, int count) {
        Label label = view.getControl(labelKey);
        label.setText(String.valueOf(count));
    }
}
