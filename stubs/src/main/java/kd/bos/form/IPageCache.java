// Stand-in for the host's page cache: string values kept for one page.
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);

    void remove(String key);
}
