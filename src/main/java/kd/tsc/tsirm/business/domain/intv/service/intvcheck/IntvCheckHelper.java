package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks on interviews being arranged.
 */
public class IntvCheckHelper {

    /**
     * The clashes among the interviews: two whose times overlap cannot share an interviewer, nor an address.
     * One failed result per clash; interviews without both times are not compared.
     */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjects) {
        List<IntvCheckResultEntity> results = new ArrayList<>();
        for (int i = 0; i < checkObjects.size(); i++) {
            for (int j = i + 1; j < checkObjects.size(); j++) {
                IntvCheckEntity one = checkObjects.get(i);
                IntvCheckEntity other = checkObjects.get(j);
                if (!overlap(one, other)) {
                    continue;
                }
                String shared = one.getIntvers().stream().filter(other.getIntvers()::contains).findFirst().orElse(null);
                if (shared != null) {
                    results.add(new IntvCheckResultEntity(false, ResManager.loadKDString(
                            "“{0}”与“{1}”的面试时间重叠，面试官“{2}”无法同时面试。", "IntvCheckHelper_0", "tsc-tsirm-business",
                            one.getObjName(), other.getObjName(), shared)));
                } else if (StringUtils.isNotEmpty(one.getIntvAddress()) && one.getIntvAddress().equals(other.getIntvAddress())) {
                    results.add(new IntvCheckResultEntity(false, ResManager.loadKDString(
                            "“{0}”与“{1}”的面试时间重叠，面试地点相同。", "IntvCheckHelper_1", "tsc-tsirm-business",
                            one.getObjName(), other.getObjName())));
                }
            }
        }
        return results;
    }

    private static boolean overlap(IntvCheckEntity one, IntvCheckEntity other) {
        return one.getIntvStartTime() != null && one.getIntvEndTime() != null && other.getIntvStartTime() != null
                && other.getIntvEndTime() != null && one.getIntvStartTime().before(other.getIntvEndTime())
                && other.getIntvStartTime().before(one.getIntvEndTime());
    }

    /** The names of the interviewers of a multi-basedata value of users. */
    public static List<String> getIntvers(DynamicObjectCollection intvers) {
        List<String> names = new ArrayList<>();
        if (intvers != null) {
            for (DynamicObject intver : intvers) {
                if (intver.getDynamicObject("fbasedataid") != null) {
                    names.add(intver.getDynamicObject("fbasedataid").getString("name"));
                }
            }
        }
        return names;
    }
}
