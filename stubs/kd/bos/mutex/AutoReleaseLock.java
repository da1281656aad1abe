// Stand-in for the Kingdee Cosmic platform (data mutex): locks registered to be released at the end of the request.
package kd.bos.mutex;

import kd.bos.mutex.impl.DataMutexImpl;

public class AutoReleaseLock {

    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String dataObjId, String entityKey, String operationKey) {
        DataMutexImpl.registerAutoRelease(dataObjId, entityKey, operationKey);
    }
}
