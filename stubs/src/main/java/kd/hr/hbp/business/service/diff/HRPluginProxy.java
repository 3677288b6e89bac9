// Stand-in for the HR platform's extension point proxy: calls the standard service and every extension of the point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> services = new ArrayList<>();

    /** The standard service (may be null) first, then the extensions registered for the point: none here. */
    HRPluginProxy(T standard) {
        services.add(standard);
    }

    /** Calls each service in turn, the standard one first, and returns their results. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        services.forEach(service -> results.add(call.apply(service)));
        return results;
    }
}
