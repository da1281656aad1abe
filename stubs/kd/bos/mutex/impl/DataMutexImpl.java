// Stand-in for the Kingdee Cosmic platform (data mutex): an in-memory lock table by data id + entity + mutex group, held per user.
package kd.bos.mutex.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mutex.DataMutex;

/**
 * The lock holder is the current user (RequestContext). A lock not strict may be taken again by its holder; anyone
 * else (and, when strict, the holder too) is refused with a message until the holder releases it. Only the holder
 * releases. Every operation of an entity is in the platform's default mutex group "default_netctrl".
 */
public class DataMutexImpl implements DataMutex {

    public static final String DEFAULT_GROUP = "default_netctrl";

    private static final Map<List<String>, Holder> LOCKS = new HashMap<>();
    private static final List<String[]> AUTO_RELEASE = new ArrayList<>();

    private static class Holder {
        final long userId;
        final String operationKey;

        Holder(long userId, String operationKey) {
            this.userId = userId;
            this.operationKey = operationKey;
        }
    }

    /** The mutex group of an operation of an entity. */
    public static String groupId(String entityKey, String operationKey) {
        return DEFAULT_GROUP;
    }

    private static List<String> key(String dataObjId, String entityKey, String groupId) {
        return Arrays.asList(dataObjId, entityKey, groupId);
    }

    private static long currentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** Takes the lock for the current user; on refusal appends the reason to errMsg (when given). */
    public static synchronized boolean require(String dataObjId, String entityKey, String groupId, String operationKey,
            boolean isStrict, StringBuilder errMsg) {
        String group = groupId != null ? groupId : groupId(entityKey, operationKey);
        List<String> key = key(dataObjId, entityKey, group);
        long userId = currentUserId();
        Holder holder = LOCKS.get(key);
        if (holder == null) {
            LOCKS.put(key, new Holder(userId, operationKey));
            return true;
        }
        if (holder.userId == userId && !isStrict) {
            return true;
        }
        if (errMsg != null) {
            errMsg.append(String.format("数据%s（%s）正在被用户%s执行“%s”操作锁定，请稍后再试。", dataObjId, entityKey,
                    holder.userId, holder.operationKey));
        }
        return false;
    }

    public static synchronized boolean require(MutexLockInfo lockInfo, StringBuilder errMsg) {
        return require(lockInfo.getDataObjId(), lockInfo.getEntityKey(), lockInfo.getGroupId(),
                lockInfo.getOperationKey(), lockInfo.isStrict(), errMsg);
    }

    /** Releases the lock when the current user holds it; false when absent or held by another user. */
    public static synchronized boolean release(String dataObjId, String entityKey, String groupId, String operationKey) {
        String group = groupId != null ? groupId : groupId(entityKey, operationKey);
        List<String> key = key(dataObjId, entityKey, group);
        Holder holder = LOCKS.get(key);
        if (holder == null || holder.userId != currentUserId()) {
            return false;
        }
        LOCKS.remove(key);
        return true;
    }

    @Override
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        return release(dataObjId, entityKey, null, operationKey);
    }

    @Override
    public Map<String, Boolean> batchrequire(List<Map<String, Object>> dataList) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map<String, Object> data : dataList) {
            String dataObjId = (String) data.get("dataObjId");
            boolean isStrict = Boolean.TRUE.equals(data.get("isStrict"));
            result.put(dataObjId, require(dataObjId, (String) data.get("entityKey"), (String) data.get("groupId"),
                    (String) data.get("operationKey"), isStrict, null));
        }
        return result;
    }

    @Override
    public Map<String, Boolean> batchRelease(List<Map<String, Object>> dataList) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map<String, Object> data : dataList) {
            String dataObjId = (String) data.get("dataObjId");
            result.put(dataObjId, release(dataObjId, (String) data.get("entityKey"), (String) data.get("groupId"),
                    (String) data.get("operationKey")));
        }
        return result;
    }

    /** Keeps a lock to release at the end of the request (AutoReleaseLock). */
    public static synchronized void registerAutoRelease(String dataObjId, String entityKey, String operationKey) {
        AUTO_RELEASE.add(new String[] {dataObjId, entityKey, operationKey});
    }

    /** Releases (as the current user) the locks registered for auto-release, and forgets them. */
    public static synchronized void releaseAutoRegistered() {
        for (String[] lock : AUTO_RELEASE) {
            release(lock[0], lock[1], null, lock[2]);
        }
        AUTO_RELEASE.clear();
    }

    /** Stand-in only: drops every lock and auto-release registration. */
    public static synchronized void clear() {
        LOCKS.clear();
        AUTO_RELEASE.clear();
    }
}
