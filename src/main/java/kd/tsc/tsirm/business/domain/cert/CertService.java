package kd.tsc.tsirm.business.domain.cert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

/**
 * The licence checks of the candidate pages: the app's licence, asked for the person behind a candidate
 * or for a user.
 */
public class CertService {

    private static final String CERT_NUMBER = "2+TXFE9NU13A";
    private static final CertService INSTANCE = new CertService();

    public static CertService getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence of the person behind a standard resume (its employee's person). A refusal is shown
     * on the view and gives false.
     */
    public boolean verifyCertByPid(Long stdRsmId, IFormView view) {
        Map<String, Object> result = TSIRMCertCommonHelper.verifyCertByPid(CERT_NUMBER, "tsirm_stdrsm", getPids(stdRsmId));
        if ("FAIL".equals(result.get("STATE"))) {
            view.showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
                "CertService_0", "tsc-tsirm-business"));
            return false;
        }
        return true;
    }

    /** The licence state of a user: "SUCCESS" or "FAIL". */
    public String getVerifyCertResult(long userId) {
        List<Long> ids = new ArrayList<>();
        ids.add(userId);
        return (String) TSIRMCertCommonHelper.verifyCertByPid(CERT_NUMBER, "bos_user", ids).get("STATE");
    }

    /** Whom a user whose licence is refused should turn to. */
    public String getCertTips() {
        return ResManager.loadKDString("系统管理员", "CertService_1", "tsc-tsirm-business");
    }

    private List<Long> getPids(Long stdRsmId) {
        return new ArrayList<>(StdRsmCommonService.getInstance()
            .getPersonIdByStdRsmIds(Collections.singletonList(stdRsmId)).keySet());
    }
}
