package kd.hr.hom.business.application.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Bridge to the person-info service.
 */
public interface IHomToHrpiAppService {

    static IHomToHrpiAppService getInstance() {
        return ServiceFactory.getService(IHomToHrpiAppService.class);
    }

    /** Bill id -> names of the fields that duplicate an existing employee. */
    Map<Long, String> validAllPersonWithTip(List<DynamicObject> onbrdBills, List<String> fieldList);

    /** Bill id -> names of the fields that duplicate an existing employee. */
    Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> onbrdBills, List<String> fieldList);

    /** Certificate number -> {"personfield", "name"} of former employees. */
    Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> certificateNumbers,
        Long certificateTypeId);

    /** Appointment/removal records of the person with that dispatch number. */
    DynamicObject[] queryAppointRemovErels(long personId, String appDispatchNum);
}
