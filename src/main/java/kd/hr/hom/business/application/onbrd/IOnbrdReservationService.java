package kd.hr.hom.business.application.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Onboarding reservation: confirm or cancel the reserved date and city.
 */
public interface IOnbrdReservationService {

    boolean doReservation(IFormView view, Long onbrdBillId, Date preEffectDate, DynamicObject preOnbrdCity);

    boolean cancelReservation(IFormView view, Long onbrdBillId);
}
