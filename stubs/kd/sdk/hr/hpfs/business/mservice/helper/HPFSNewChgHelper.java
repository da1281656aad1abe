// Stand-in for the HR person-file (hpfs) module: gives a change row its id from the change's id cache.
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;

public class HPFSNewChgHelper {

    /**
     * One id per entity and change: the cached id of the row's entity when there is one, else the row's own id,
     * else a new one; the id used is kept in the cache, so a re-run gives the same ids.
     */
    public static void setIdFromCache(PerChgBizInfoNew perChgBizInfoNew, DynamicObject dataDy) {
        String entityNumber = dataDy.getDataEntityType().getName();
        Map<String, Long> idCache = perChgBizInfoNew.getIdCache();
        Long id = idCache.get(entityNumber);
        if (id == null) {
            id = dataDy.getLong("id") != 0L ? dataDy.getLong("id") : ORM.create().genLongId(entityNumber);
            idCache.put(entityNumber, id);
        }
        dataDy.set("id", id);
    }
}
