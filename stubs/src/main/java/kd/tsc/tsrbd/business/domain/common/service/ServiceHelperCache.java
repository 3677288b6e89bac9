// Stand-in for the recruitment base data's cache of HR service helpers, one per entity.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entity) {
        return HELPERS.computeIfAbsent(entity, HRBaseServiceHelper::new);
    }
}
