package kd.hr.hom.business.domain.service.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Onboarding bill (hom_onbrdinfo) domain service.
 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return ServiceFactory.getService(IOnbrdBillDomainService.class);
    }

    /** First matching bill or null. */
    DynamicObject findOnbrdBill(String selectProperties, QFilter[] filters);

    DynamicObject[] findOnbrdBills(String selectProperties, QFilter... filters);

    DynamicObject findOnbrdBillById(String selectProperties, Long id);

    void saveOnbrdBillInfo(DynamicObject onbrdBill);

    void saveOnbrdBillInfos(DynamicObject[] onbrdBills);

    /** Sets the check-in status of the bills to waiting (in memory). */
    void setWaitCheckin(DynamicObject[] onbrdBills);

    boolean isAuditPass(DynamicObject onbrdBill);

    boolean isSaveStatus(DynamicObject onbrdBill);

    /** Whether the bill is enrolled or its enrolment ended. */
    boolean isEnrolled(Long onbrdId);
}
