// Stand-in for the HR business platform (data permission): checks the org fields of bills against the current user's stored data permissions.
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Data permissions are the rows of entity "hrcs_dataperm" (as read by the hrcs IHRCSBizDataPermissionService stand-in)
 * that also name an entity (entity number) and a field (property of that entity, e.g. "ajobscmorg"): user, org (a
 * permitted org id). A field is controlled for a user when at least one row names it; a bill's value of a controlled
 * field must then be one of the permitted orgs (an empty value passes). Fields without rows are not controlled.
 */
public class CommonPermissionValidateService {

    private final String entityNumber;
    private final Map<String, Set<Long>> permittedOrgsByField = new HashMap<>();

    public CommonPermissionValidateService(List<DynamicObject> dataEntities, String entityNumber) {
        this.entityNumber = entityNumber;
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject[] rows = EntityStore.query("hrcs_dataperm",
            new QFilter("user", "=", userId), new QFilter("entity", "=", entityNumber));
        for (DynamicObject row : rows) {
            permittedOrgsByField.computeIfAbsent(row.getString("field"), f -> new HashSet<>()).add(row.getLong("org"));
        }
    }

    /** Error message naming each controlled field whose org is not permitted; blank when all pass. */
    public String validate(DynamicObject dataEntity) {
        List<String> errors = new ArrayList<>();
        for (Map.Entry<String, Set<Long>> entry : permittedOrgsByField.entrySet()) {
            String field = entry.getKey();
            long orgId = dataEntity.getLong(field + ".id");
            if (orgId != 0L && !entry.getValue().contains(orgId)) {
                errors.add(String.format("No data permission on %s.%s: org %d is not permitted to the current user.",
                    entityNumber, field, orgId));
            }
        }
        return String.join("\n", errors);
    }
}
