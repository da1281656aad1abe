// Stand-in for the HR person-file (hpfs) module: generic query of an entity in the in-memory entity store.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {

    /** Matching rows (whole copies; selectFields are ignored). */
    public static DynamicObject[] queryDynamicObjects(String entityNumber, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).query(selectFields, filters);
    }
}
