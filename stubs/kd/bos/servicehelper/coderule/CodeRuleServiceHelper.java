// Stand-in for the Kingdee Cosmic platform (coding rules): bill numbers per entity in sequence, in memory.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Long> COUNTERS = new HashMap<>();

    /** count new numbers for the entity: its number in upper case followed by a 6-digit counter, e.g. HOM_ONBRDBILLBASE000001. */
    public static synchronized String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count) {
        String[] numbers = new String[Math.max(count, 0)];
        long last = COUNTERS.getOrDefault(entityNumber, 0L);
        for (int i = 0; i < numbers.length; i++) {
            last++;
            numbers[i] = String.format("%s%06d", entityNumber.toUpperCase(), last);
        }
        COUNTERS.put(entityNumber, last);
        return numbers;
    }

    /** Stand-in only: restarts every entity's counter. */
    public static synchronized void clear() {
        COUNTERS.clear();
    }
}
