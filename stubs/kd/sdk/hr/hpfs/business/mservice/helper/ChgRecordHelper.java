// Stand-in for the HR person-file (hpfs) module: change records (entity -> rows) of a person change, in memory.
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class ChgRecordHelper {

    /** A new empty row of the entity, bound to the change's new person and employee ("person", "employee" ids). */
    public static DynamicObject createDynamicObject(PerChgBizInfoNew perChgBizInfoNew, String entityNumber) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
        List<PersonBean> persons = perChgBizInfoNew.getPersonList();
        if (!persons.isEmpty()) {
            row.set("person", persons.get(persons.size() - 1).getaPersonId());
        }
        List<EmpBean> emps = perChgBizInfoNew.getEmpList();
        if (!emps.isEmpty()) {
            row.set("employee", emps.get(emps.size() - 1).getaEmpId());
        }
        return row;
    }

    /** Adds the row as a new (ADD_NEW) record of the entity; a record of the same id is replaced. */
    public static void addChgIdRecord(String entityNumber, PerChgBizInfoNew perChgBizInfoNew, long id, String flowType,
        DynamicObject dataDy) {
        List<ChgRecordEntryDto> records =
            perChgBizInfoNew.getEntityRecord().computeIfAbsent(entityNumber, key -> new ArrayList<>());
        records.removeIf(record -> record.getDataDy().getLong("id") == id);
        records.add(new ChgRecordEntryDto(ChgModeEnum.ADD_NEW.getChgMode(), flowType, dataDy));
    }

    public static void deleteEntityRecord(PerChgBizInfoNew perChgBizInfoNew, String entityNumber) {
        perChgBizInfoNew.getEntityRecord().remove(entityNumber);
    }
}
