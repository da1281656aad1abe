// Stand-in for the HR hrcs (common services) module: remote strategy service, HR business unit of admin orgs from stored org rows.
package kd.hr.hbp.business.servicehelper.mservice.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * The HR business unit of an admin org is the "hrbu" field (org id or reference) of its "haos_adminorghr" row.
 * Business types and the second argument do not narrow the answer in this stand-in.
 */
public class IHRCSStrategyService {

    /** One {"adminOrgId", "hrBuId"} map per admin org (key of orgBusinessTypes) that is stored with an hrbu. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgBusinessTypes, Long functionType) {
        List<Map<String, Long>> result = new ArrayList<>();
        if (orgBusinessTypes == null) {
            return result;
        }
        for (Long adminOrgId : orgBusinessTypes.keySet()) {
            for (DynamicObject org : EntityStore.query("haos_adminorghr", new QFilter("id", "=", adminOrgId))) {
                long hrBuId = org.getLong("hrbu");
                if (hrBuId != 0L) {
                    Map<String, Long> entry = new HashMap<>(2);
                    entry.put("adminOrgId", adminOrgId);
                    entry.put("hrBuId", hrBuId);
                    result.add(entry);
                }
            }
        }
        return result;
    }
}
