// Stand-in for the Kingdee Cosmic platform (base-data service): org visibility filter and query of base data over the entity store.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Base data visible to the orgs: rows whose creating org ("createorg") is one of orgIds. */
    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean flag) {
        return new QFilter("createorg", "in", orgIds == null ? Collections.emptyList() : orgIds);
    }

    /** The stored rows of the entity matching the filter (and visible to orgId when given); whole rows, fields ignored. */
    public static DynamicObjectCollection queryBaseData(String entityNumber, Long orgId, QFilter filter, String selectFields) {
        List<QFilter> filters = new ArrayList<>();
        if (filter != null) {
            filters.add(filter);
        }
        if (orgId != null) {
            filters.add(getBaseDataFilter(entityNumber, Collections.singletonList(orgId), true));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Collections.addAll(rows, EntityStore.query(entityNumber, filters.toArray(new QFilter[0])));
        return rows;
    }
}
