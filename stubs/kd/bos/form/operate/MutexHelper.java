// Stand-in for the Kingdee Cosmic platform (forms): data locks taken for a view or a lock info, over the DataMutexImpl table.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mutex.impl.DataMutexImpl;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {

    private static final String ENTITY_KEY = "MUTEX_ENTITY_KEY";
    private static final String OPER_KEY = "MUTEX_OPER_KEY";
    private static final String OBJ_ID = "MUTEX_OBJ_ID";

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return DataMutexImpl.groupId(entityKey, operationKey);
    }

    /** Takes the lock; on success the view's page cache remembers it (MUTEX_ENTITY_KEY, MUTEX_OPER_KEY, MUTEX_OBJ_ID). */
    public static boolean require(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg) {
        boolean result = require(lockInfo, errMsg);
        if (result) {
            IPageCache pageCache = view.getPageCache();
            pageCache.put(ENTITY_KEY, lockInfo.getEntityKey());
            pageCache.put(OPER_KEY, lockInfo.getOperationKey());
            pageCache.put(OBJ_ID, lockInfo.getDataObjId());
        }
        return result;
    }

    public static boolean require(MutexLockInfo lockInfo, StringBuilder errMsg) {
        return DataMutexImpl.require(lockInfo, errMsg);
    }

    /** Releases the lock the view's page cache remembers; false when it remembers none. */
    public static boolean release(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String objId = pageCache.get(OBJ_ID);
        if (objId == null) {
            return false;
        }
        boolean result = DataMutexImpl.release(objId, pageCache.get(ENTITY_KEY), null, pageCache.get(OPER_KEY));
        pageCache.put(ENTITY_KEY, null);
        pageCache.put(OPER_KEY, null);
        pageCache.put(OBJ_ID, null);
        return result;
    }
}
