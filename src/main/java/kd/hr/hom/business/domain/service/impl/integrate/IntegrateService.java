/*
 * Gives read and save access to integration log rows. Each method hands its arguments straight to
 * one shared helper bound to the log entity, for single or batch lookups and saves.
 */
package kd.hr.hom.business.domain.service.impl.integrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.integrate.IIntegrateService;

/**
 * Integration log (hom_integratelog).
 */
public class IntegrateService implements IIntegrateService {

    /**
     * Created once per service instance and reused by every call.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_integratelog");

    @Override
    public DynamicObject findIntegrateLog(String selectProperties, QFilter[] filters) {
        return helper.queryOne(selectProperties, filters);
    }

    @Override
    public DynamicObject[] findIntegrateLogs(String selectProperties, QFilter[] filters) {
        return helper.query(selectProperties, filters);
    }

    @Override
    public void saveIntegrateLog(DynamicObject integrateLog) {
        helper.saveOne(integrateLog);
    }

    @Override
    public void saveIntegrateLogs(DynamicObject[] integrateLogs) {
        helper.save(integrateLogs);
    }
}
