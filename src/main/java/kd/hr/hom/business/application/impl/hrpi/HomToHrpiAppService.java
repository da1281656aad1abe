/*
 * Forwards onboarding checks to the hrpi person service through HRMServiceHelper.invokeHRMPService
 * and shapes the replies. The duplicate check builds one map of field values per bill, sends these
 * maps with the field keys to checkPersonDuplicate, and turns each returned list of field keys
 * into a display text. The former-employee and appointment lookups pass their arguments through
 * and cast the reply.
 */
package kd.hr.hom.business.application.impl.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;

/**
 * Bridge to the person-info service (hrpi, service IHRPIPersonService).
 */
public class HomToHrpiAppService implements IHomToHrpiAppService {

    /**
     * App and service names shared by every remote call in this class.
     */
    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIPersonService";

    /**
     * Gives the same result as checkAndTipByPersonFields, to which it only delegates.
     */
    @Override
    public Map<Long, String> validAllPersonWithTip(List<DynamicObject> onbrdBills, List<String> fieldList) {
        return checkAndTipByPersonFields(onbrdBills, fieldList);
    }

    @Override
    public Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> onbrdBills, List<String> fieldList) {
        // Keys both sent to the service and read from the bills; the certificate type goes
        // separately in each person map instead.
        List<String> fieldKeys = new ArrayList<>(fieldList.size());
        for (String field : fieldList) {
            // certificatetype.id only qualifies certificatenumber
            if (!"certificatetype.id".equals(field)) {
                fieldKeys.add(field);
            }
        }
        List<Map<String, Object>> persons = new ArrayList<>(onbrdBills.size());
        for (DynamicObject onbrdBill : onbrdBills) {
            Map<String, Object> person = new HashMap<>(8);
            person.put("id", onbrdBill.getLong("id"));
            // Always sent, whether or not certificatenumber is among the checked fields.
            person.put("certificatetype", onbrdBill.getLong("certificatetype.id"));
            for (String fieldKey : fieldKeys) {
                // Each value is read as a string, whatever the field's type.
                person.put(fieldKey, onbrdBill.getString(fieldKey));
            }
            persons.add(person);
        }
        // The reply is cast to bill id to list of duplicated field keys; only the Map type itself
        // is checked by the cast.
        Map<Long, List<String>> duplicates = (Map<Long, List<String>>) HRMServiceHelper.invokeHRMPService(APP,
            SERVICE, "checkPersonDuplicate", new Object[] {persons, fieldKeys});
        Map<Long, String> result = new LinkedHashMap<>(onbrdBills.size());
        // A null reply puts the same no-result message on every bill, so callers treat all of them
        // as failing rather than passing.
        if (duplicates == null) {
            String noResult = ResManager.loadKDString("人员接口未返回查询结果。", "OnbrdConfirmAppServiceImpl_7",
                "hr-hom-business");
            onbrdBills.forEach(onbrdBill -> result.put(onbrdBill.getLong("id"), noResult));
            return result;
        }
        // Only bills named in the reply get an entry; {7: [employeeno, phone]} becomes {7:
        // "工号、手机号码"}, with the labels in the current language.
        for (Map.Entry<Long, List<String>> entry : duplicates.entrySet()) {
            List<String> names = new ArrayList<>(entry.getValue().size());
            entry.getValue().forEach(fieldKey -> names.add(getFieldName(fieldKey)));
            result.put(entry.getKey(), String.join("、", names));
        }
        return result;
    }

    /**
     * Passed through; the cast checks only that the reply is a Map, not its key and value types.
     */
    @Override
    public Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> certificateNumbers,
        Long certificateTypeId) {
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(APP, SERVICE,
            "isFormerEmployeeByCreNumberAndCreType", new Object[] {certificateNumbers, certificateTypeId});
    }

    /**
     * personId: the bill's personfield value (the former employee's hrpi_employee id).
     */
    @Override
    public DynamicObject[] queryAppointRemovErels(long personId, String appDispatchNum) {
        // Passed through; the cast fails here if the service returns anything other than a
        // DynamicObject array.
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService(APP, SERVICE, "queryAppointRemovErels",
            new Object[] {personId, appDispatchNum});
    }

    /**
     * Localized label for four known field keys; any other key is shown as the key itself.
     */
    private static String getFieldName(String fieldKey) {
        switch (fieldKey) {
            case "certificatenumber":
                return ResManager.loadKDString("证件号码", "HomToHrpiAppService_0", "hr-hom-business");
            case "employeeno":
                return ResManager.loadKDString("工号", "HomToHrpiAppService_1", "hr-hom-business");
            case "peremail":
                return ResManager.loadKDString("个人邮箱", "HomToHrpiAppService_2", "hr-hom-business");
            case "phone":
                return ResManager.loadKDString("手机号码", "HomToHrpiAppService_3", "hr-hom-business");
            default:
                return fieldKey;
        }
    }
}
