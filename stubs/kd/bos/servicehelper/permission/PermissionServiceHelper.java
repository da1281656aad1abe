// Stand-in for the Kingdee Cosmic platform (permission service): function-permission grants per user, app, entity and item, in memory.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<List<Object>> GRANTS = new HashSet<>();

    /** True when the user was granted that permission item on that entity of that app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        synchronized (GRANTS) {
            return GRANTS.contains(Arrays.asList(userId, appId, entityNum, permItemId));
        }
    }

    /** Stand-in only: grants the user a permission item on an entity of an app. */
    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        synchronized (GRANTS) {
            GRANTS.add(Arrays.asList(userId, appId, entityNum, permItemId));
        }
    }

    /** Stand-in only: withdraws every grant. */
    public static void clear() {
        synchronized (GRANTS) {
            GRANTS.clear();
        }
    }
}
