/*
 * Declares read and save operations for integration log rows. getInstance resolves the
 * implementation through ServiceFactory, so callers obtain it there instead of constructing one.
 */
package kd.hr.hom.business.domain.service.integrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * Integration log (hom_integratelog).
 */
public interface IIntegrateService {

    static IIntegrateService getInstance() {
        return ServiceFactory.getService(IIntegrateService.class);
    }

    DynamicObject findIntegrateLog(String selectProperties, QFilter[] filters);

    DynamicObject[] findIntegrateLogs(String selectProperties, QFilter[] filters);

    void saveIntegrateLog(DynamicObject integrateLog);

    void saveIntegrateLogs(DynamicObject[] integrateLogs);
}
