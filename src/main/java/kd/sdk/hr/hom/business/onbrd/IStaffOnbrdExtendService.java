package kd.sdk.hr.hom.business.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

/**
 * Extension point of the headcount (staff) use of onboarding bills.
 */
public interface IStaffOnbrdExtendService {

    /** Whether the bill occupies headcount; Boolean.FALSE leaves it out. */
    Boolean occupyStaffOrNot(DynamicObject onbrdBill);

    /** Lets an extension add its own values to the staff-use request of the bill. */
    void setStaffUseInParamExtend(StaffUseInParam staffUseInParam, DynamicObject onbrdBill);
}
