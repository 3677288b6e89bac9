// Stand-in for the host's distributed cache shared by all sessions: values by key in one region.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    void put(String key, Object value);

    <T> T get(String key);
}
