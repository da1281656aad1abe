/*
 * Singleton wrapper over a helper for the pre-onboarding bill entity, offering a single-row lookup
 * by id and a multi-row query by filters. Both pass the field list and conditions to the helper
 * unchanged.
 */
package kd.hr.hom.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Pre-onboarding bills (hom_preonbrdbill).
 */
public class PreOnBrdBillRepository {

    /**
     * Eager singleton, so every getInstance caller shares this helper.
     */
    private static final PreOnBrdBillRepository INSTANCE = new PreOnBrdBillRepository();

    private final HRBaseServiceHelper preOnBrdHelper = new HRBaseServiceHelper("hom_preonbrdbill");

    private PreOnBrdBillRepository() {
    }

    public static PreOnBrdBillRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Long id) {
        return preOnBrdHelper.queryOne(fields, id);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return preOnBrdHelper.query(fields, filters);
    }
}
