// Stand-in for the host's cache factory: distributed caches are kept in memory, one map per region.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, Map<String, Object>> regions = new HashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        Map<String, Object> values = regions.computeIfAbsent(region, k -> new HashMap<>());
        return new DistributeSessionlessCache() {
            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(String key) {
                return (T) values.get(key);
            }
        };
    }
}
