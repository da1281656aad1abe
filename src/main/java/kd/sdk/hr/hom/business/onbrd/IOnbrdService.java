package kd.sdk.hr.hom.business.onbrd;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of the onboarding bill initialisation.
 */
public interface IOnbrdService {

    /**
     * The employee number to give the bill (a copy of it), or null/empty to keep its own.
     *
     * @param onbrdBill copy of the onboarding bill
     * @param initType  why the bill is initialised (InitTypeEnum value)
     */
    String setEmployeeNo(DynamicObject onbrdBill, String initType);
}
