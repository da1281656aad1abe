// Stand-in for the HR haos (staffing) module: remote staffing service, answering from the staff rows in the EntityStore.
package kd.hr.hbp.business.servicehelper.mservice.haos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffResponse;

/**
 * Stored staff data:
 * - "haos_staff": one row per staffed dimension: adminorg (admin org id), position, job, laborreltype (ids; 0/absent
 *   = any value), staffcount (int, headcount allowed).
 * - "haos_staffuse": one row per occupied seat: adminorg, position, job, laborreltype (ids of the occupant's seat),
 *   candidate (candidate id of an onboarding occupant; 0 for an employee).
 * A candidate is checked against every haos_staff row of its admin org whose set dimensions equal the candidate's;
 * the use of a row is the count of haos_staffuse rows of that admin org matching the row's set dimensions, not
 * counting the candidate's own rows (so an update is not counted twice). Over use = use + 1 > staffcount.
 * An admin org without haos_staff rows is not under staff control: allowed.
 * - "haos_staffdimension": the dynamic staff dimensions mapped on an entity: entitynumber, staffdimension, mapfield.
 */
public class IHAOSStaffService {

    /** Result data: "c" + candidateId -> StaffQueryOutParam (allow, reasons). */
    public StaffResponse<Map<String, StaffQueryOutParam>> getStaffUseInfoDetail(List<StaffQueryInParam> params) {
        Map<String, StaffQueryOutParam> data = new HashMap<>();
        if (params != null) {
            for (StaffQueryInParam param : params) {
                data.put("c" + param.getCandidateId(), check(param));
            }
        }
        StaffResponse<Map<String, StaffQueryOutParam>> response = new StaffResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    /** The dynamic staff dimensions mapped on the entity: maps of "staffdimension" and "mapfield". */
    public StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String entityNumber) {
        List<Map<String, String>> data = new ArrayList<>();
        for (DynamicObject row : EntityStore.query("haos_staffdimension",
            new QFilter("entitynumber", "=", entityNumber))) {
            Map<String, String> item = new HashMap<>(2);
            item.put("staffdimension", row.getString("staffdimension"));
            item.put("mapfield", row.getString("mapfield"));
            data.add(item);
        }
        StaffResponse<List<Map<String, String>>> response = new StaffResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    private StaffQueryOutParam check(StaffQueryInParam param) {
        long orgId = value(param.getOrgTeamId());
        long candidateId = value(param.getCandidateId());
        List<String> reasons = new ArrayList<>();
        DynamicObject[] uses = EntityStore.query("haos_staffuse", new QFilter("adminorg", "=", orgId));
        for (DynamicObject staff : EntityStore.query("haos_staff", new QFilter("adminorg", "=", orgId))) {
            if (!dimensionsMatch(staff, value(param.getDutyWorkRoleId()), value(param.getJobId()),
                value(param.getLaborRelTypeId()))) {
                continue;
            }
            int used = 0;
            for (DynamicObject use : uses) {
                if (use.getLong("candidate") != 0L && use.getLong("candidate") == candidateId) {
                    continue;
                }
                if (dimensionsMatch(staff, use.getLong("position"), use.getLong("job"), use.getLong("laborreltype"))) {
                    used++;
                }
            }
            int staffCount = staff.getInt("staffcount");
            if (used + 1 > staffCount) {
                reasons.add(String.format("Over staff: admin org %d has %d staff and %d in use.", orgId, staffCount,
                    used));
            }
        }
        StaffQueryOutParam out = new StaffQueryOutParam();
        out.setAllow(reasons.isEmpty());
        out.setReasonList(reasons);
        return out;
    }

    /** True when each dimension set on the staff row (non-zero) equals the given value. */
    private static boolean dimensionsMatch(DynamicObject staff, long positionId, long jobId, long laborRelTypeId) {
        return matches(staff.getLong("position"), positionId) && matches(staff.getLong("job"), jobId)
            && matches(staff.getLong("laborreltype"), laborRelTypeId);
    }

    private static boolean matches(long staffValue, long value) {
        return staffValue == 0L || staffValue == value;
    }

    private static long value(Long id) {
        return id == null ? 0L : id;
    }
}
