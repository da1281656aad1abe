package kd.hr.hom.business.application.hbpm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Facade over the HR master-data micro-services.
 */
public interface IHrmpExternalService {

    static IHrmpExternalService getInstance() {
        return ServiceFactory.getService(IHrmpExternalService.class);
    }

    /** The departed employee's personnel file for a re-hire, null when none. */
    DynamicObject getQuitErManFile(Long personId);

    /** Staffing dimensions mapped for the entity; each map holds "staffdimension" and "mapfield". */
    StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String entityNumber);
}
