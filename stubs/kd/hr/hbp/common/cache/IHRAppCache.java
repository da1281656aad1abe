// Stand-in for the HR business platform (cache): one region of the application cache.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    <T> T get(String key, Class<T> clazz);

    void put(String key, Object value);

    void remove(String key);
}
