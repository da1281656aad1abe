package kd.hr.hom.business.domain.service.hbpm;

import java.util.List;
import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Position (hbpm) data.
 */
public interface IHbpmDataDomainService {

    static IHbpmDataDomainService getInstance() {
        return ServiceFactory.getService(IHbpmDataDomainService.class);
    }

    /** Position id -> its business unit, job scm, job, job level/grade scm. */
    Map<Long, Map<String, Object>> getBatchHrBuScmJob(List<Long> positionIds);

    /** Standard position id -> its business unit, job scm, job, job level/grade scm. */
    Map<Long, Map<String, Object>> getBatchStandardBuScmJob(List<Long> stdPositionIds);

    /** Position id -> map of its job level/grade ranges. */
    Map<Long, Object> queryJobLevelAndJobGradeByPositionIds(List<Long> positionIds);

    /** Standard position id -> map of its job level/grade ranges. */
    Map<Long, Object> queryJobLevelAndJobGradeByStdPositionIds(List<Long> stdPositionIds);
}
