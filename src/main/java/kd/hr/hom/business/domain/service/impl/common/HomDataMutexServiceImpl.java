/*
 * Takes and releases data locks keyed by record id, entity key and operation key, both one at a
 * time and in batches, through DataMutex and MutexHelper. The batch methods turn each Long id into
 * a request map that shares one group id, send the whole list in a single call, then parse the
 * string-keyed result back to Long ids. A successful batch or single lock is registered with
 * AutoReleaseLock. Single locks can be bound to a form view, which then shows the failure message.
 * cleanMutexLockCacheBeforeRequireLock clears a view's cached lock identity when it matches the
 * lock about to be taken.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

/**
 * 数据互斥服务实现
 */
public class HomDataMutexServiceImpl implements IHomDataMutexService {

    private static final Log logger = LogFactory.getLog(HomDataMutexServiceImpl.class);

    @Override
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        // Returns DataMutex's own outcome for releasing this one record.
        return DataMutex.create()
                .release(dataObjId, entityKey, operationKey);
    }

    @Override
    public Map<Long, Boolean> batchRequire(Collection<Long> dataObjIdSet, String entityKey, String operationKey) {
        // Delegates with isStrict set to false.
        return batchRequire(dataObjIdSet, entityKey, operationKey, false);
    }

    @Override
    public Map<Long, Boolean> batchRequire(Collection<Long> dataObjIdSet, String entityKey, String operationKey, boolean isStrict) {
        logger.info("Start to batchRequire");
        // All requests in the batch share one group id, derived from the entity key and the
        // operation key.
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);
        List<Map<String, Object>> dataList = new ArrayList<>(dataObjIdSet.size());
        for (Long dataObjId : dataObjIdSet) {
            // Each request holds five entries, hence the expected size. Ids are sent as strings,
            // which is why the result keys are parsed back with Long.parseLong.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(5);
            map.put("dataObjId", String.valueOf(dataObjId));
            map.put("entityKey", entityKey);
            map.put("operationKey", operationKey);
            map.put("groupId", groupId);
            map.put("isStrict", isStrict);
            dataList.add(map);
        }
        Map<String, Boolean> batchRequireResult = DataMutex.create().batchrequire(dataList);
        // A JSON serialization failure is only logged; the lock result is still returned.
        try {
            logger.info("End to batchRequire" + HRJSONUtils.toString(batchRequireResult));
        } catch (IOException iOException) {
            logger.error(iOException);
        }
        return batchRequireResult.entrySet().stream()
                .peek(entry -> {
                    if (entry.getValue() != null && entry.getValue().booleanValue()){
                        AutoReleaseLock.create().register(entry.getKey(), entityKey, operationKey);
                    }
                })
                .collect(Collectors.toMap(entry -> Long.parseLong(entry.getKey()), Map.Entry::getValue));
    }

    @Override
    public Map<Long, Boolean> batchRelease(Collection<Long> dataObjIdSet, String entityKey, String operationKey) {
        logger.info("Start to batchRelease");
        String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);
        // Release requests carry no isStrict entry, and no AutoReleaseLock call is made on this
        // path.
        List<Map<String, Object>> dataList = new ArrayList<>(dataObjIdSet.size());
        for (Long dataObjId : dataObjIdSet) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(5);
            map.put("dataObjId", String.valueOf(dataObjId));
            map.put("entityKey", entityKey);
            map.put("operationKey", operationKey);
            map.put("groupId", groupId);
            dataList.add(map);
        }
        Map<String, Boolean> batchReleaseResult = DataMutex.create().batchRelease(dataList);
        try {
            logger.info("End to batchRelease " + HRJSONUtils.toString(batchReleaseResult));
        } catch (IOException iOException) {
            logger.error(iOException);
        }
        // Ids are converted back to Long; each outcome is passed through unchanged.
        return batchReleaseResult.entrySet().stream()
                .collect(Collectors.toMap(entry -> Long.parseLong(entry.getKey()), Map.Entry::getValue));
    }

    @Override
    public boolean releaseLock(IFormView view) {
        // Delegates to MutexHelper, which works from the view it is given.
        return MutexHelper.release(view);
    }

    @Override
    public boolean requireLock(String pkId, String entityName, IFormView view, String operationKey, boolean isStrict, String isNeedView) {
        logger.info("HomDataMutexServiceImpl:pkid=" + pkId + "entityname:" + entityName + "operationKey:" + operationKey);
        boolean result = true;
        StringBuilder errMsg = new StringBuilder();
        // The lock info bundles the record id, entity name, operation key and strictness under the
        // group "default".
        MutexLockInfo lockInfo = new MutexLockInfo(pkId, null, null, entityName, operationKey, isStrict, "default");
        // The view-bound require runs only when isNeedView is exactly "1" and a view exists. For
        // example, "1" with a null view still takes the viewless path.
        if ("1".equals(isNeedView) && view != null) {
            result = MutexHelper.require(view, lockInfo, errMsg);
        } else {
            result = MutexHelper.require(lockInfo, errMsg);
        }
        // MutexHelper fills errMsg on failure. It is shown as a tip only when there is a view;
        // otherwise the caller sees only false.
        if (!result && view != null) {
            view.showTipNotification(errMsg.toString());
        }
        if (result) {
            // Only a successful lock is registered for automatic release.
            AutoReleaseLock.create().register(pkId, entityName, operationKey);
        }
        return result;
    }

    @Override
    public void cleanMutexLockCacheBeforeRequireLock(IFormView view, String pkId, String entityName, String operationKey) {
        // Without a view there is no page cache to clean.
        if (view == null) {
            return;
        }

        IPageCache iPageCache = view.getPageCache();
        String mutexEntityKey = iPageCache.get("MUTEX_ENTITY_KEY"); // 缓存的旧的互斥业务实体标识
        String mutexOpKey = iPageCache.get("MUTEX_OPER_KEY"); // 缓存的旧的互斥操作编码
        String mutexObjId = iPageCache.get("MUTEX_OBJ_ID"); // 缓存的旧的互斥数据id

        // The cached keys are cleared only when all three cached values match the requested lock;
        // a mismatch in any one leaves the cache unchanged.
        if (HRStringUtils.equals(pkId, mutexObjId)
                && HRStringUtils.equals(entityName, mutexEntityKey)
                && HRStringUtils.equals(operationKey, mutexOpKey)) {
            iPageCache.put("MUTEX_ENTITY_KEY", null);
            iPageCache.put("MUTEX_OPER_KEY", null);
            iPageCache.put("MUTEX_OBJ_ID", null);
        }
    }
}
