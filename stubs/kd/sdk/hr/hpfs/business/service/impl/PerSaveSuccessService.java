// Stand-in for the HR person-file (hpfs) module: after a successful person save, hands the candidate's data to the person.
package kd.sdk.hr.hpfs.business.service.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;

public class PerSaveSuccessService {

    /**
     * When saveResult "success" is true: each candidate attachment row named in entityAndAttachIds
     * (entity -> ids) gets "person" = the change's new person id and is saved. Otherwise nothing.
     */
    public void doIfPerSaveSuccessOperate(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> saveResult) {
        List<PersonBean> persons = perChgBizInfoNew.getPersonList();
        if (saveResult == null || !Boolean.TRUE.equals(saveResult.get("success")) || persons.isEmpty()
            || perChgBizInfoNew.getEntityAndAttachIds() == null) {
            return;
        }
        Long personId = persons.get(persons.size() - 1).getaPersonId();
        for (Map<String, Set<String>> entityIds : perChgBizInfoNew.getEntityAndAttachIds()) {
            for (Map.Entry<String, Set<String>> entry : entityIds.entrySet()) {
                Set<Long> ids = entry.getValue().stream().map(Long::valueOf).collect(Collectors.toSet());
                for (DynamicObject row : EntityStore.query(entry.getKey(), new QFilter("id", "in", ids))) {
                    row.set("person", personId);
                    EntityStore.save(entry.getKey(), row);
                }
            }
        }
    }
}
