// Stand-in for the recruitment services' cache utilities.
package kd.tsc.tsrbs.common.utils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class CacheUtils {

    /** The recruitment services' region of the host's distributed cache. */
    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc");
    }
}
