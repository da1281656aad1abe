// Stand-in for the HR business platform (business-action messages): keeps each published action in memory.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRProducerServiceHelper {

    private static final List<Map<String, Object>> PUBLISHED = new ArrayList<>();

    public static void publishAction(Map<String, Object> actionInfo) {
        synchronized (PUBLISHED) {
            PUBLISHED.add(new HashMap<>(actionInfo));
        }
    }

    /** Stand-in only: copies of the published actions, in publishing order. */
    public static List<Map<String, Object>> getPublishedActions() {
        synchronized (PUBLISHED) {
            List<Map<String, Object>> copies = new ArrayList<>(PUBLISHED.size());
            for (Map<String, Object> action : PUBLISHED) {
                copies.add(new HashMap<>(action));
            }
            return copies;
        }
    }

    /** Stand-in only: forgets the published actions. */
    public static void clear() {
        synchronized (PUBLISHED) {
            PUBLISHED.clear();
        }
    }
}
