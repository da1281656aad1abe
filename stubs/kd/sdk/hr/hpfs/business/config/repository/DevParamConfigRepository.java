// Stand-in for the HR person-file (hpfs) module: developer-parameter config rows, read from the in-memory entity store.
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/** Config rows are "hpfs_devparamconfig" rows with fields "businesskey" and "businessvalue". */
public class DevParamConfigRepository {

    public static final String ENTITY = "hpfs_devparamconfig";

    /** The config row of that key, or null when none is stored. */
    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        DynamicObject[] rows = EntityStore.query(ENTITY, new QFilter("businesskey", "=", businessKey));
        return rows.length == 0 ? null : rows[0];
    }
}
