// Stand-in for the host's dispatch to another application's service: services registered here answer; with none, the call is logged and answers null.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.standin.Host;

public class DispatchServiceHelper {

    private static final Map<String, BiFunction<String, Object[], Object>> SERVICES = new HashMap<>();

    /** Registers the service that an app offers under a name: it answers a method name and its arguments. */
    public static void register(String appId, String serviceName, BiFunction<String, Object[], Object> service) {
        SERVICES.put(appId + "." + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        BiFunction<String, Object[], Object> service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            Host.log("dispatch " + cloudId + "." + appId + "." + serviceName + "." + methodName + " " + Arrays.deepToString(params));
            return null;
        }
        return service.apply(methodName, params);
    }
}
