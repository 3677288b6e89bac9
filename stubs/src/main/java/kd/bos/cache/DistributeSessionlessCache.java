// Stand-in for the host's shared cache: values by key, each kept for its time to live; emptied with the store.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();

    public void put(String key, Object value, int timeoutSeconds) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }

    /** The value, or null once its time is out. */
    public Object get(String key) {
        return expiries.getOrDefault(key, 0L) > System.currentTimeMillis() ? values.get(key) : null;
    }
}
