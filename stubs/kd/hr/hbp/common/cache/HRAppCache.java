// Stand-in for the HR business platform (cache): per-region key/value cache in memory; values kept as JSON text like a distributed cache.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new HRAppCache());
    }

    /** Stand-in only: empties every region (tests call it between tests). */
    public static void clear() {
        REGIONS.clear();
    }

    /** The value read back as clazz (e.g. JSONObject, Long, String); null when absent. */
    @Override
    public <T> T get(String key, Class<T> clazz) {
        String text = values.get(key);
        return text == null ? null : JSON.parseObject(text, clazz);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, JSON.toJSONString(value));
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
