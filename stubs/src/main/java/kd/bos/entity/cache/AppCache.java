// Stand-in for the host's application caches, one per application id, kept in memory for the session.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {

    private static final Map<String, Map<String, Object>> CACHES = new HashMap<>();

    public static IAppCache get(String appId) {
        Map<String, Object> values = CACHES.computeIfAbsent(appId, k -> new HashMap<>());
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }

    public static void clearAll() {
        CACHES.clear();
    }
}
