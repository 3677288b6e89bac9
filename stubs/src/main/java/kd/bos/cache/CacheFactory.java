// Stand-in for the host's cache factory: one shared cache per region, in memory, emptied with the store.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<String, DistributeSessionlessCache> REGIONS = new HashMap<>();
    private static final TempFileCache TEMP_FILES = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return getDistributeSessionlessCache("");
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return REGIONS.computeIfAbsent(region, k -> new DistributeSessionlessCache());
    }

    public TempFileCache getTempFileCache() {
        return TEMP_FILES;
    }

    /** A new session starts with empty caches. */
    public static void clear() {
        REGIONS.clear();
    }
}
