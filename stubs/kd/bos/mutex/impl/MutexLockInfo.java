// Stand-in for the Kingdee Cosmic platform (data mutex): description of one data lock.
package kd.bos.mutex.impl;

public class MutexLockInfo {

    private final String dataObjId;
    private final String groupId;
    private final String netCtrlId;
    private final String entityKey;
    private final String operationKey;
    private final boolean isStrict;
    private final String lockType;

    public MutexLockInfo(String dataObjId, String groupId, String netCtrlId, String entityKey, String operationKey,
            boolean isStrict, String lockType) {
        this.dataObjId = dataObjId;
        this.groupId = groupId;
        this.netCtrlId = netCtrlId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
        this.isStrict = isStrict;
        this.lockType = lockType;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    /** The mutex group; null means the group of entityKey + operationKey. */
    public String getGroupId() {
        return groupId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isStrict() {
        return isStrict;
    }
}
