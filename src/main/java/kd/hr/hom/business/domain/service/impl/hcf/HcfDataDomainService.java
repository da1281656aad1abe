package kd.hr.hom.business.domain.service.impl.hcf;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

/**
 * Candidate-file (hcf) data of candidates: the current version rows (iscurrentversion) of each hcf entity.
 */
public class HcfDataDomainService implements IHcfDataDomainService {

    /** Candidate id -> (entity number -> its current rows of the candidate); candidates without rows are absent. */
    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> queryOrLoadHcfAttachedData(List<Long> candidateIds,
        Map<String, String> entityFieldsMap) {
        Map<Long, Map<String, DynamicObjectCollection>> result = new HashMap<>(candidateIds.size());
        for (Map.Entry<String, String> entityFields : entityFieldsMap.entrySet()) {
            String entityNumber = entityFields.getKey();
            DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query(entityFields.getValue(),
                new QFilter[] {new QFilter("candidate", "in", candidateIds), new QFilter("iscurrentversion", "=", "1")});
            for (DynamicObject row : rows) {
                result.computeIfAbsent(row.getLong("candidate.id"), k -> new HashMap<>())
                    .computeIfAbsent(entityNumber, k -> new DynamicObjectCollection()).add(row);
            }
        }
        return result;
    }

    /** Saves (inserts or replaces by id) the rows of each hcf entity. */
    @Override
    public void saveHcfAttachedData(Map<String, Collection<DynamicObject>> hcfEntityInfosMap) {
        hcfEntityInfosMap.forEach((entityNumber, rows) -> {
            if (rows != null && !rows.isEmpty()) {
                new HRBaseServiceHelper(entityNumber).save(rows.toArray(new DynamicObject[0]));
            }
        });
    }
}
