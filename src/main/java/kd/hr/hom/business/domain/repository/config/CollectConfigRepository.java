/*
 * Loads one collect-configuration history row by id with the caller's select fields, through a
 * shared static helper.
 */
package kd.hr.hom.business.domain.repository.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Information-collection configuration history (hom_collectconfighis).
 */
public class CollectConfigRepository {

    private static final HRBaseServiceHelper CONFIG_HIS_HELPER = new HRBaseServiceHelper("hom_collectconfighis");

    private CollectConfigRepository() {
    }

    /**
     * The id is a primitive long, so a null id cannot reach the query.
     */
    public static DynamicObject queryCollectConfigHisById(String selectFields, long id) {
        return CONFIG_HIS_HELPER.queryOne(selectFields, id);
    }
}
