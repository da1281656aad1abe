/*
 * Static helpers that query or update rows of whatever entity the caller names. A new
 * HRBaseServiceHelper is built for that entity on every call instead of being cached. Lookups work
 * by filters, by one primary key, or by a key array turned into an id "in" filter.
 */
package kd.hr.hom.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Query and update of any hom entity.
 */
public class HomCommonRepository {

    private HomCommonRepository() {
    }

    public static DynamicObject queryDynamicObject(String entityName, String selectFields, QFilter... filters) {
        return new HRBaseServiceHelper(entityName).queryOne(selectFields, filters);
    }

    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter... filters) {
        return new HRBaseServiceHelper(entityName).query(selectFields, filters);
    }

    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectFields, Object pk) {
        return new HRBaseServiceHelper(entityName).queryOne(selectFields, pk);
    }

    /**
     * Ids with no stored row are simply absent from the returned array, so its length can be below
     * pks.length.
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String selectFields, Object[] pks) {
        return new HRBaseServiceHelper(entityName).query(selectFields, new QFilter[] {new QFilter("id", "in", pks)});
    }

    /**
     * updateOne writes back the object as passed, so it should carry the entity's id and the
     * changed fields.
     */
    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        new HRBaseServiceHelper(entityName).updateOne(dynamicObject);
    }
}
