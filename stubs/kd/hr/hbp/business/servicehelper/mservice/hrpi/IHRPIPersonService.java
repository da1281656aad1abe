// Stand-in for the HR person-info (hrpi) module: remote person service (duplicate and former-employee checks), answering from stored hrpi rows.
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stored person data:
 * - "hrpi_employee": person, empnumber, businessstatus ("1" = in service; as IHRPIEmployeeService).
 * - "hrpi_percre": person, credentialstype (certificate type id), number.
 * - "hrpi_percontact": person, phone, peremail.
 * - "hrpi_appremoverel": employee, appdispatchnum (appointment/removal records).
 * A person is in service when one of its hrpi_employee rows has businessstatus "1"; a former employee is a person
 * with hrpi_employee rows, none in service.
 */
public class IHRPIPersonService {

    /**
     * persons: maps {"id", "certificatetype" (id), "certificatenumber", "employeeno", "peremail", "phone"}.
     * Result: "id" -> the keys of fields (of fieldKeys: "certificatenumber", "employeeno", "peremail", "phone")
     * whose value an in-service person already has; persons without duplicates are left out.
     */
    public Map<Long, List<String>> checkPersonDuplicate(List<Map<String, Object>> persons, List<String> fieldKeys) {
        Map<Long, List<String>> result = new LinkedHashMap<>();
        for (Map<String, Object> person : persons) {
            List<String> duplicated = new ArrayList<>();
            for (String fieldKey : fieldKeys) {
                Object value = person.get(fieldKey);
                if (value == null || value.toString().isEmpty()) {
                    continue;
                }
                if (isDuplicate(fieldKey, value.toString(), person.get("certificatetype"))) {
                    duplicated.add(fieldKey);
                }
            }
            if (!duplicated.isEmpty()) {
                result.put(toLong(person.get("id")), duplicated);
            }
        }
        return result;
    }

    /**
     * Certificate number -> {"personfield": id of the former employee's latest hrpi_employee row, "name": the
     * person's name}, for the numbers of that certificate type held by former employees.
     */
    public Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> numbers,
        Long credentialsTypeId) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        if (numbers == null || numbers.isEmpty()) {
            return result;
        }
        DynamicObject[] certificates = EntityStore.query("hrpi_percre", new QFilter("number", "in", numbers),
            new QFilter("credentialstype", "=", credentialsTypeId));
        for (DynamicObject certificate : certificates) {
            long personId = certificate.getLong("person");
            DynamicObject[] employees = EntityStore.query("hrpi_employee", new QFilter("person", "=", personId));
            DynamicObject latest = null;
            boolean inService = false;
            for (DynamicObject employee : employees) {
                inService |= "1".equals(employee.getString("businessstatus"));
                if (latest == null || employee.getLong("id") > latest.getLong("id")) {
                    latest = employee;
                }
            }
            if (latest == null || inService) {
                continue;
            }
            Map<String, Object> former = new HashMap<>(2);
            former.put("personfield", latest.getLong("id"));
            DynamicObject person = EntityStore.findById(personId);
            former.put("name", person == null ? null : person.getString("name"));
            result.put(certificate.getString("number"), former);
        }
        return result;
    }

    /** The appointment/removal records of the employee with that dispatch number. */
    public DynamicObject[] queryAppointRemovErels(Long employeeId, String appDispatchNum) {
        return EntityStore.query("hrpi_appremoverel", new QFilter("employee", "=", employeeId),
            new QFilter("appdispatchnum", "=", appDispatchNum));
    }

    private static boolean isDuplicate(String fieldKey, String value, Object certificateType) {
        DynamicObject[] rows;
        switch (fieldKey) {
            case "employeeno":
                return EntityStore.query("hrpi_employee", new QFilter("empnumber", "=", value),
                    new QFilter("businessstatus", "=", "1")).length > 0;
            case "certificatenumber":
                rows = EntityStore.query("hrpi_percre", new QFilter("number", "=", value),
                    new QFilter("credentialstype", "=", toLong(certificateType)));
                break;
            case "peremail":
            case "phone":
                rows = EntityStore.query("hrpi_percontact", new QFilter(fieldKey, "=", value));
                break;
            default:
                return false;
        }
        for (DynamicObject row : rows) {
            if (EntityStore.query("hrpi_employee", new QFilter("person", "=", row.getLong("person")),
                new QFilter("businessstatus", "=", "1")).length > 0) {
                return true;
            }
        }
        return false;
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
