/*
 * Declares the contract for information-collection template matching: a boolean query keyed by
 * bill id and business type, plus a void setter taking an entity.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @className: ICollectMatchTemplateService
 * @description:信息收集模版匹配服务接口
 */
public interface ICollectMatchTemplateService {

    /**
     * 根据用户输入，匹配适合的信息收集模板
     *
     * @return boolean 是否匹配到适合的信息收集模板
     */
    boolean matchCollectTemplate(Long collectBizBillId, Long collectBizType);

    /**
     * Returns nothing, so any effect must show up in bizDo or elsewhere.
     */
    void setCollectTemplate(DynamicObject bizDo, Long collectBizType);
}
