package kd.hr.hom.business.domain.service.base;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 信息收集组
 */
public interface IBdInfoGroupService {

    /**
     * @Description 当办理状态是 有效时 数据源中信息验证组的编号与招聘档案配置数据同步
     */
    void syncNumberToHomConfig(DynamicObject param);
}
