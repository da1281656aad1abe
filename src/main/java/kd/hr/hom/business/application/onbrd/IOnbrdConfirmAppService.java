package kd.hr.hom.business.application.onbrd;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Confirm-onboarding application service.
 */
public interface IOnbrdConfirmAppService {

    static IOnbrdConfirmAppService getInstance() {
        return ServiceFactory.getService(IOnbrdConfirmAppService.class);
    }

    /** A mutable map describing the person of the bill. */
    Map<String, Object> getPersonInfoFeedbackMap(DynamicObject onbrdBillDetailInfo);
}
