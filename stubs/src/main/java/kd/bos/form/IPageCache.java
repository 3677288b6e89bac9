// Stand-in for the host's page cache: string values kept for one page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);

    void remove(String key);

    Map<String, String> getAll();

    /** Puts are kept at once here, so there is nothing left to save. */
    default void saveChanges() {
    }

    void putBigObject(String key, String value);

    String getBigObject(String key);

    void removeBigObject(String key);
}
