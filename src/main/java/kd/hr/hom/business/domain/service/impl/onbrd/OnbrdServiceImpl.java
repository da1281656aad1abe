package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdService;

/**
 * Onboarding domain service.
 */
public class OnbrdServiceImpl implements IOnbrdService {

    /**
     * Admin org id (as String) -> whether the org (haos_adminorghr, field isvirtualorg) is virtual in its version
     * valid at the date (bsed..bsled when set).
     */
    @Override
    public Map<String, Boolean> validateVirtuallyOrg(List<Long> adminOrgIds, Date date) {
        Map<String, Boolean> result = new HashMap<>(adminOrgIds.size());
        DynamicObject[] orgs = new HRBaseServiceHelper("haos_adminorghr").query("id,isvirtualorg,bsed,bsled",
            new QFilter[] {new QFilter("id", "in", adminOrgIds)});
        for (DynamicObject org : orgs) {
            Date bsed = org.getDate("bsed");
            Date bsled = org.getDate("bsled");
            if (date != null && ((bsed != null && bsed.after(date)) || (bsled != null && bsled.before(date)))) {
                continue;
            }
            result.put(String.valueOf(org.getLong("id")), org.getBoolean("isvirtualorg"));
        }
        return result;
    }
}
