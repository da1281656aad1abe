package kd.hr.hom.business.application.impl.hbpm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hom.business.application.hbpm.IHrmpExternalService;

/**
 * Facade over the HR master-data services.
 */
public class HrmpExternalServiceImpl implements IHrmpExternalService {

    /** The person's current personnel file (hspm_ermanfile: person, iscurrentversion), the latest one; null when none. */
    @Override
    public DynamicObject getQuitErManFile(Long personId) {
        DynamicObject[] erManFiles = new HRBaseServiceHelper("hspm_ermanfile").query("",
            new QFilter[] {new QFilter("person", "=", personId), new QFilter("iscurrentversion", "=", "1")},
            "id desc");
        return erManFiles.length == 0 ? null : erManFiles[0];
    }

    /** Asks the staffing service (haos) for the dynamic staffing dimensions mapped on the entity. */
    @Override
    public StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String entityNumber) {
        return (StaffResponse<List<Map<String, String>>>) HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSStaffService", "queryStaffDynamicdimension", new Object[] {entityNumber});
    }
}
