/*
 * Reads one configuration value by business key through a shared helper, loading only the
 * businessvalue field.
 */
package kd.hr.hom.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * hom configuration (hom_config): business key -> business value.
 */
public class HomConfigRepository {

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("hom_config");

    private HomConfigRepository() {
    }

    public static String queryValueByBusinessKey(String businessKey) {
        DynamicObject config = CONFIG_HELPER.queryOne("businessvalue",
            new QFilter[] {new QFilter("businesskey", "=", businessKey)});
        // A missing key yields null, which callers must tell apart from a stored empty value.
        return config == null ? null : config.getString("businessvalue");
    }
}
