// Stand-in for the licence server the HR platform asks for licences: it refuses every request.
package kd.hr.hbp.bussiness.cert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HRCertService {

    private HRCertService() {
    }

    /**
     * Asks for the licence certNumber on entity's business, for these persons (empty: for the function
     * itself). The answer: {"success": false, "infoType": "FORBIDDEN", "message": the refusal's text,
     * "refusedPids": the persons asked about}, whatever is asked.
     */
    public static Map<String, Object> request(String certNumber, String entity, Collection<Long> pids) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", false);
        answer.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        answer.put("message", "许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。");
        List<Long> refused = new ArrayList<>(pids);
        answer.put("refusedPids", refused);
        return answer;
    }
}
