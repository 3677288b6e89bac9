package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历校验: whether a resume's pages may open.
 */
public class ResumeValidateHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    private ResumeValidateHelper() {
    }

    /** Why the detail page may not open: no numeric id, or no live resume behind it; "" when it may. */
    public static String stdRsmDetailOpenValidate(FormShowParameter parameter) {
        Object id = parameter.getCustomParam("id");
        if (id == null || !id.toString().matches("\\d+")) {
            return ResManager.loadKDString("缺少候选人信息，无法打开详情。", "ResumeValidateHelper_0", PROJECT);
        }
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", Long.parseLong(id.toString()));
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("该候选人不存在或已被删除。", "ResumeValidateHelper_1", PROJECT);
        }
        return "";
    }

    /** Why a page of the resume may not open: its status is no longer the one the page was opened with; "" when it may. */
    public static String validateResumeDetailStatus(Long stdRsmId, String entryStatus) {
        DynamicObject stdRsm = QueryServiceHelper.queryOne("tsirm_stdrsm", "datastatus", new QFilter[]{new QFilter("id", "=", stdRsmId)});
        if (stdRsm == null || !stdRsm.getString("datastatus").equals(entryStatus)) {
            return ResManager.loadKDString("该候选人状态已变更，请刷新后重试。", "ResumeValidateHelper_2", PROJECT);
        }
        return "";
    }
}
