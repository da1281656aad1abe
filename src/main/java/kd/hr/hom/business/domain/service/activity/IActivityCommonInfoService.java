package kd.hr.hom.business.domain.service.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Reads onboarding activity instance data.
 */
public interface IActivityCommonInfoService {

    static IActivityCommonInfoService getInstance() {
        return ServiceFactory.getService(IActivityCommonInfoService.class);
    }

    /** The activity rows with those ids. */
    DynamicObject[] getActivityInfo(List<Long> ids);

    /** The activity row with that id, null when missing. */
    DynamicObject getActivityDetail(Long activityId);
}
