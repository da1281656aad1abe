// Stand-in for the HR soecs (social insurance) module: remote system-config service, reading a stored setting.
package kd.hr.hbp.business.servicehelper.mservice.soecs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/** The setting is the boolean field "enablesihc" of a "soecs_sysconfig" row; false when no row sets it. */
public class SystemConfigMService {

    public Boolean enableSihc() {
        for (DynamicObject config : EntityStore.query("soecs_sysconfig")) {
            if (config.getBoolean("enablesihc")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
