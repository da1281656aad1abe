package kd.hr.hom.common.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers of pre-onboarding.
 */
public final class PreOnBrdCommonUtil {

    private PreOnBrdCommonUtil() {
    }

    /** The rows with duplicates of the same id left out (the first of each id is kept). */
    public static Set<DynamicObject> getDistinctDynamicObject(Set<DynamicObject> dys) {
        Map<Long, DynamicObject> byId = new LinkedHashMap<>();
        for (DynamicObject dy : dys) {
            byId.putIfAbsent(dy.getLong("id"), dy);
        }
        return new LinkedHashSet<>(byId.values());
    }
}
