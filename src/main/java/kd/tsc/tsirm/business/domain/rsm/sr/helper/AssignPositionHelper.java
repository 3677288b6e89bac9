package kd.tsc.tsirm.business.domain.rsm.sr.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;

/**
 * 应聘简历分配职位: application resumes (tsirm_rsm) that came in without a position get one.
 */
public class AssignPositionHelper {

    private static final AssignPositionHelper INSTANCE = new AssignPositionHelper();

    private static final String RSM = "tsirm_rsm";

    public static AssignPositionHelper getInstance() {
        return INSTANCE;
    }

    /** Flat rows of the resumes, in the order given: id, number, the position name and work address they were sent for. */
    public DynamicObject[] getPositionNameAndAddress(List<Long> rsmIds) {
        List<DynamicObject> rows = QueryServiceHelper.query(RSM, "id,number,positionname,address", new QFilter[]{new QFilter("id", "in", rsmIds)});
        return rsmIds.stream().flatMap(id -> rows.stream().filter(row -> row.getLong("id") == id)).toArray(DynamicObject[]::new);
    }

    public List<PositionAndAddressDto> assignPosition(DynamicObject[] rsmRows) {
        return Arrays.stream(rsmRows).map(row -> {
            PositionAndAddressDto dto = new PositionAndAddressDto();
            dto.setRsmID(row.getLong("id"));
            dto.setRsmNumber(row.getString("number"));
            dto.setPositionName(row.getString("positionname"));
            dto.setAddress(row.getString("address"));
            return dto;
        }).collect(Collectors.toList());
    }

    /**
     * The rule to offer: when every resume was sent for the same position name, resumes whose title contains
     * it may go to the chosen position from now on; else none (null).
     */
    public RsmAssignRuleDto getRsmAssignRule(List<PositionAndAddressDto> rsmList) {
        List<String> names = rsmList.stream().map(PositionAndAddressDto::getPositionName).distinct().collect(Collectors.toList());
        if (names.size() != 1 || names.get(0) == null || names.get(0).isBlank()) {
            return null;
        }
        RsmAssignRuleDto rule = new RsmAssignRuleDto();
        rule.setDistributedMode(RsmAssignTypeEnum.RESUME_TITLE.getCode());
        rule.setKeyword(names.get(0));
        return rule;
    }

    /**
     * Assigns the resume to the position: an application file for its candidate there, unless the candidate has
     * one there already. One result.
     */
    public List<SaveCandidateResult> appFileJudgmentRepetition(Long rsmId, long positionId) {
        List<SaveCandidateResult> results = new ArrayList<>(1);
        DynamicObject rsm = BusinessDataServiceHelper.loadSingle(rsmId, RSM);
        DynamicObject position = BusinessDataServiceHelper.loadSingle(positionId, "tsirm_position");
        DynamicObject stdRsm = rsm == null || rsm.getDynamicObject("stdrsm") == null ? null
                : BusinessDataServiceHelper.loadSingle(rsm.getDynamicObject("stdrsm").getPkValue(), "tsirm_stdrsm");
        if (stdRsm == null || position == null) {
            results.add(new SaveCandidateResult(false, rsmId, ResManager.loadKDString("简历或职位已不存在。", "AssignPositionHelper_0",
                    "tsc-tsirm-business")));
            return results;
        }
        QFilter repeated = new QFilter("stdrsm.id", "=", stdRsm.getLong("id")).and(new QFilter("position.id", "=", positionId));
        if (QueryServiceHelper.exists("tsirm_appfile", new QFilter[]{repeated})) {
            results.add(new SaveCandidateResult(false, rsmId, ResManager.loadKDString("该候选人已应聘此职位。", "AssignPositionHelper_1",
                    "tsc-tsirm-business")));
            return results;
        }
        DynamicObject appFile = BusinessDataServiceHelper.newDynamicObject("tsirm_appfile");
        appFile.set("name", stdRsm.getString("fullname"));
        appFile.set("stdrsm", stdRsm);
        appFile.set("appres", rsm);
        appFile.set("position", position);
        appFile.set("filestatus", "A");
        appFile.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{appFile});
        rsm.set("position", position);
        SaveServiceHelper.update(new DynamicObject[]{rsm});
        results.add(new SaveCandidateResult(true, rsmId, ""));
        return results;
    }

    /** Keeps the rule, so that resumes coming in later are assigned by it. */
    public void insertRsmAssignRule(RsmAssignRuleDto rule) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("tsirm_rsmassignrule");
        row.set("distributedmode", rule.getDistributedMode());
        row.set("keyword", rule.getKeyword());
        row.set("position", BusinessDataServiceHelper.loadSingle(rule.getPositionId(), "tsirm_position"));
        row.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
