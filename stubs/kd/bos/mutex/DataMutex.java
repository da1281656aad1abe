// Stand-in for the Kingdee Cosmic platform (data mutex): data locks, kept in the in-memory table of DataMutexImpl.
package kd.bos.mutex;

import java.util.List;
import java.util.Map;

import kd.bos.mutex.impl.DataMutexImpl;

public interface DataMutex {

    static DataMutex create() {
        return new DataMutexImpl();
    }

    boolean release(String dataObjId, String entityKey, String operationKey);

    /** Maps {"dataObjId","entityKey","operationKey","groupId","isStrict"} in; dataObjId -> taken. */
    Map<String, Boolean> batchrequire(List<Map<String, Object>> dataList);

    /** Maps {"dataObjId","entityKey","operationKey","groupId"} in; dataObjId -> released. */
    Map<String, Boolean> batchRelease(List<Map<String, Object>> dataList);
}
