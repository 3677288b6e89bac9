// Stand-in for the host's collection helper: commons-collections' CollectionUtils under the host's name.
package kd.bos.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
