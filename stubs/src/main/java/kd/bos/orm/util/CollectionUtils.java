// Stand-in for the host's ORM collection helper: commons-collections' CollectionUtils, and emptiness of a map.
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
