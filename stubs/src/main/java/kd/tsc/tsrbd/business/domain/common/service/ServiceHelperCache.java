// Stand-in for the recruitment base module's cache of data services: one HRBaseServiceHelper per entity.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityName) {
        return HELPERS.computeIfAbsent(entityName, HRBaseServiceHelper::new);
    }
}
