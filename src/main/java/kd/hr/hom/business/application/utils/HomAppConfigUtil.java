package kd.hr.hom.business.application.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * hom application parameters per org.
 */
public class HomAppConfigUtil {

    // Stored in entity "hom_appparam": one row per org ("org"), each parameter a property named by its key.
    private static final HRBaseServiceHelper APP_PARAM_HELPER = new HRBaseServiceHelper("hom_appparam");

    private HomAppConfigUtil() {
    }

    /** The parameter's value for the org, null when unset. */
    public static Object getHomAppParam(String paramKey, long orgId) {
        DynamicObject appParam = APP_PARAM_HELPER.queryOne(paramKey, new QFilter[] {new QFilter("org", "=", orgId)});
        if (appParam == null || !appParam.containsProperty(paramKey)) {
            return null;
        }
        return appParam.get(paramKey);
    }
}
