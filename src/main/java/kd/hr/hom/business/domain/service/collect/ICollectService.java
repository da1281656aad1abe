package kd.hr.hom.business.domain.service.collect;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Information-collection domain service.
 */
public interface ICollectService {

    /** The collect configuration (history) row as an entity. */
    InfoGroupConfigEntity transferDynToEntity(DynamicObject dataEntity);

    /** Tells the candidate that the onboarding date changed. */
    void sendNoticeCandidate(Long onbrdBillId, Date preEffectDate, Date effectDateOld);

    /** The field with that id, or null. */
    InfoGroupEntity.InfoGroupField findInfoGroupFieldById(List<InfoGroupEntity.InfoGroupField> fieldList, Long fieldId);
}
