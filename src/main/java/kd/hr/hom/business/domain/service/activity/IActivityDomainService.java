package kd.hr.hom.business.domain.service.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.ActivityNumberEnum;

/**
 * Onboarding activity domain service.
 */
public interface IActivityDomainService {

    static IActivityDomainService getInstance() {
        return ServiceFactory.getService(IActivityDomainService.class);
    }

    /** Activity overview rows matching the filter. */
    DynamicObject[] findActivityInfos(String selectFields, QFilter filter);

    /** Consents ("agree") the activity task of each bill. */
    OperationResult batchConsentTask(List<Long> onbrdBillIds, ActivityNumberEnum activityNumberEnum);
}
