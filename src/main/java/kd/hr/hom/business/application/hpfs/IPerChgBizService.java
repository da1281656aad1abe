package kd.hr.hom.business.application.hpfs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * New-style person-change integration.
 */
public interface IPerChgBizService {

    static IPerChgBizService getInstance() {
        return ServiceFactory.getService(IPerChgBizService.class);
    }

    /** Runs the onboarding person-change effect of the bills synchronously. */
    void executeNewPersonChangeEffect(List<DynamicObject> onbrdBills);
}
