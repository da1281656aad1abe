// Stand-in for the HR person-info (hrpi) module: remote employee service, answering from stored "hrpi_employee" rows.
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class IHRPIEmployeeService {

    /**
     * id -> in service. type "person": the ids are person ids (matched on the employee's "person"), otherwise
     * employee ids. In service = one of the id's employee rows has businessstatus "1". Ids without any employee
     * row are left out of the map.
     */
    public Map<Long, Boolean> checkEmployeeStatus(List<Long> ids, String type) {
        String field = "person".equals(type) ? "person" : "id";
        Map<Long, Boolean> result = new HashMap<>();
        for (Long id : ids) {
            DynamicObject[] employees = EntityStore.query("hrpi_employee", new QFilter(field, "=", id));
            if (employees.length == 0) {
                continue;
            }
            boolean inService = false;
            for (DynamicObject employee : employees) {
                inService |= "1".equals(employee.getString("businessstatus"));
            }
            result.put(id, inService);
        }
        return result;
    }
}
