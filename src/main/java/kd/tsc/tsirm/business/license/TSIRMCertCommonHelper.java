package kd.tsc.tsirm.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertService;

/**
 * Asks the licence service for the app's licences and hands its answer on in the shapes the forms read.
 */
public class TSIRMCertCommonHelper {

    /**
     * The licence of a function: {infoType, message} when the service has something to say (a refusal is
     * infoType VerifyCertTypeEnum.FORBIDDEN), empty when it lets the function run silently.
     */
    public static Map<String, Object> verifyCert(String certNumber, String entity) {
        Map<String, Object> answer = HRCertService.request(certNumber, entity, new ArrayList<>());
        Map<String, Object> result = new HashMap<>();
        if (answer.get("infoType") != null) {
            result.put("infoType", answer.get("infoType"));
            result.put("message", answer.get("message"));
        }
        return result;
    }

    /**
     * The licences of persons: {STATE: "SUCCESS" or "FAIL", DATA: {infoType}, NEXISTID: the persons
     * without a licence, EXCEPTID: the persons the service could not check}.
     */
    public static Map<String, Object> verifyCertByPid(String certNumber, String entity, List<Long> pids) {
        return byPid(HRCertService.request(certNumber, entity, pids));
    }

    /** Occupies licences for persons: the same request as verifyCertByPid, read the same way. */
    public static Map<String, Object> updateUsedCertCount(String certNumber, String entity, List<Long> pids) {
        return verifyCertByPid(certNumber, entity, pids);
    }

    /** The persons (hrpi_person: id, name) by id. */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        Map<Long, DynamicObject> persons = new LinkedHashMap<>();
        QueryServiceHelper.query("hrpi_person", "id,name", new QFilter("id", "in", pids).toArray())
            .forEach(person -> persons.put(person.getLong("id"), person));
        return persons;
    }

    private static Map<String, Object> byPid(Map<String, Object> answer) {
        Map<String, String> data = new HashMap<>();
        data.put("infoType", (String) answer.get("infoType"));
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", Boolean.TRUE.equals(answer.get("success")) ? "SUCCESS" : "FAIL");
        result.put("DATA", data);
        result.put("NEXISTID", answer.get("refusedPids"));
        result.put("EXCEPTID", new ArrayList<Long>());
        return result;
    }
}
