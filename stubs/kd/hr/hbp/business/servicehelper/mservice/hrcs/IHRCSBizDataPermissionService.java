// Stand-in for the HR hrcs (common services) module: remote data-permission service, a user's permitted orgs from stored permission rows.
package kd.hr.hbp.business.servicehelper.mservice.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stored data permissions, entity "hrcs_dataperm": user (user id), isall (all orgs), org (admin org id),
 * withsub (org including its sub-orgs: "haos_adminorghr" rows linked by "parentorg", at any depth).
 * A user without rows has no org permitted. The entity and field do not narrow the answer in this stand-in.
 */
public class IHRCSBizDataPermissionService {

    /** {"isAll": Boolean, "orgIds": List<Long>} of the user's permitted orgs. */
    public Map<String, Object> getDimValueWithSub(Long userId, String entityNumber, String fieldKey) {
        boolean isAll = false;
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject perm : EntityStore.query("hrcs_dataperm", new QFilter("user", "=", userId))) {
            isAll |= perm.getBoolean("isall");
            long orgId = perm.getLong("org");
            if (orgId != 0L) {
                addOrg(orgId, perm.getBoolean("withsub"), orgIds);
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("isAll", isAll);
        result.put("orgIds", new ArrayList<>(orgIds));
        return result;
    }

    private static void addOrg(long orgId, boolean withSub, Set<Long> orgIds) {
        orgIds.add(orgId);
        if (!withSub) {
            return;
        }
        for (DynamicObject sub : EntityStore.query("haos_adminorghr", new QFilter("parentorg", "=", orgId))) {
            if (!orgIds.contains(sub.getLong("id"))) {
                addOrg(sub.getLong("id"), true, orgIds);
            }
        }
    }
}
