// Part of the host stand-in: one page's cache.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

/**
 * Values and big objects sit in separate in-memory maps; getAll copies only the values.
 */
public class PageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> bigObjects = new HashMap<>();

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }

    @Override
    public void putBigObject(String key, String value) {
        bigObjects.put(key, value);
    }

    @Override
    public String getBigObject(String key) {
        return bigObjects.get(key);
    }

    @Override
    public void removeBigObject(String key) {
        bigObjects.remove(key);
    }
}
