package kd.hr.hom.business.domain.service.onbrd;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Onboarding domain service.
 */
public interface IOnbrdService {

    /** Admin org id (as String) -> whether it is a virtual org at the date. */
    Map<String, Boolean> validateVirtuallyOrg(List<Long> adminOrgIds, Date date);
}
