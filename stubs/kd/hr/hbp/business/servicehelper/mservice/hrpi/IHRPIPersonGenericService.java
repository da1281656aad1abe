// Stand-in for the HR person-info (hrpi) module: remote person-save service, writing the person rows to the entity store.
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class IHRPIPersonGenericService {

    /**
     * personParams "data": list of maps whose "hisDyns" holds rows; each row is saved under its own entity number.
     * All or nothing: an empty data list, or an "hrpi_employee" row whose "empnumber" another stored employee
     * already has, gives {"success": false, "errinfos": text} and saves nothing; else {"success": true}.
     */
    public Map<String, Object> saveBatch(Map<String, Object> personParams) {
        List<DynamicObject> rows = new ArrayList<>();
        Object data = personParams == null ? null : personParams.get("data");
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                Object hisDyns = item instanceof Map ? ((Map<?, ?>) item).get("hisDyns") : null;
                if (hisDyns instanceof Collection) {
                    for (Object row : (Collection<?>) hisDyns) {
                        rows.add((DynamicObject) row);
                    }
                }
            }
        }
        List<String> errors = new ArrayList<>();
        if (rows.isEmpty()) {
            errors.add("No person data to save.");
        }
        for (DynamicObject row : rows) {
            String empNumber = row.getString("empnumber");
            if ("hrpi_employee".equals(row.getDataEntityType().getName()) && empNumber != null
                && !empNumber.isEmpty() && EntityStore.query("hrpi_employee", new QFilter("empnumber", "=", empNumber),
                    new QFilter("id", "!=", row.getLong("id"))).length > 0) {
                errors.add("Employee number " + empNumber + " is already used.");
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        if (!errors.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errinfos", String.join(" ", errors));
            return result;
        }
        for (DynamicObject row : rows) {
            EntityStore.save(row.getDataEntityType().getName(), row);
        }
        result.put("success", Boolean.TRUE);
        return result;
    }
}
