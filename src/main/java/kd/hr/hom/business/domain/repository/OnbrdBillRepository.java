/*
 * Static entry point for saving onboarding bills through one shared helper for the onboarding
 * entity; the array goes straight to the helper's save and its result is returned.
 */
package kd.hr.hom.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Onboarding bills (hom_onbrdinfo).
 */
public class OnbrdBillRepository {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    private OnbrdBillRepository() {
    }

    public static Object[] saveOnbrdBillInfos(DynamicObject[] onbrdBills) {
        return ONBRD_HELPER.save(onbrdBills);
    }
}
