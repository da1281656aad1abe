/*
 * Declares reading and saving of candidate-file data grouped by entity. Reads take candidate ids
 * plus an entity-to-fields map and return, per candidate, a map from entity to rows. Saves take
 * rows grouped per entity. getInstance resolves the implementation through ServiceFactory.
 */
package kd.hr.hom.business.domain.service.hcf;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Candidate-file (hcf) data.
 */
public interface IHcfDataDomainService {

    static IHcfDataDomainService getInstance() {
        return ServiceFactory.getService(IHcfDataDomainService.class);
    }

    /** Candidate id -> (hcf entity -> rows). */
    Map<Long, Map<String, DynamicObjectCollection>> queryOrLoadHcfAttachedData(List<Long> candidateIds,
        Map<String, String> entityFieldsMap);

    /** Saves the rows per hcf entity. */
    void saveHcfAttachedData(Map<String, Collection<DynamicObject>> hcfEntityInfosMap);
}
