package kd.hr.hom.business.domain.service.common;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * hom 互斥锁服务
 *
 */
public interface IHomDataMutexService {


    /**
     * 返回当前服务的实例对象
     *
     * @return IHomDataMutexService
     */
    static IHomDataMutexService getInstance () {
        return ServiceFactory.getService(IHomDataMutexService.class);
    }


    /**
     * 释放锁
     *
     * @param entityNo 实体标识
     * @param dateId 数据id
     * @param clientViewId 解锁后，加锁的清理缓存页面id
     * @return boolean
     */
    boolean release(String entityNo, String dateId, String clientViewId);

    /**
     * 批量加锁
     *
     * @param dataIdList 数据id列表
     * @param loid 实体id
     * @param pageid 当前页面id
     */
    Map<Long,Boolean> batchRequire(Collection<Long> dataIdList, String loid, String pageid);

    /**
     * 批量加锁
     *
     * @param dataIdList 数据id列表
     * @param loid 实体标识
     * @param pageid 当前页面id
     * @param isSysData 是否是系统数据，不是就不能修改
     */
    Map<Long,Boolean> batchRequire(Collection<Long> dataIdList, String loid, String pageid, boolean isSysData);

    /**
     * 批量解锁
     *
     * @param dataIdList 数据id列表
     * @param loid 实体标识
     * @param pageid 当前页面id
     */
    Map<Long,Boolean> batchRelease(Collection<Long> dataIdList, String loid, String pageid);

    /**
     * 单据视图释放互斥锁
     *
     * @param view 视图
     * @return boolean
     */
    boolean releaseLock(IFormView view);

    /**
     * 校验单数据锁是否可用，有锁时返回false，无锁则加锁并返回true
     *
     * @param billNo 单据编码
     * @param dataId 单据ID
     * @param view 视图
     * @param clientViewId 解锁后，加锁的清理缓存页面id
     * @param isSysData 是否为系统数据
     * @param pageTitle 页面标题
     * @return boolean
     */
    boolean requireLock(String billNo, String dataId, IFormView view, String clientViewId, boolean isSysData,
        String pageTitle);

    /**
     * 加锁前 清理缓存
     *
     * @param formView 视图
     */
    void cleanMutexLockCacheBeforeRequireLock(
        IFormView formView, String billNo, String dataId, String clientViewId);


}
