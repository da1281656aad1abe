// Stand-in for the Kingdee Cosmic platform (entity metadata): one cached MainEntityType per entity number, made on first use.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MainEntityType::new);
    }

    /** Stand-in only: forgets all types (and so the properties registered on them); EntityStore.clear() calls it. */
    public static void clear() {
        TYPES.clear();
    }
}
