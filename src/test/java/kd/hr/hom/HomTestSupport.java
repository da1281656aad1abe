package kd.hr.hom;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormMetadataCache;
import kd.bos.mq.MQFactory;
import kd.bos.mutex.impl.DataMutexImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * Plays the platform for the job tests: an empty store and host state before each test, and a signed-in user.
 */
public abstract class HomTestSupport {

    protected static final long USER_ID = 7L;

    @BeforeEach
    void resetHost() {
        EntityStore.clear();
        DataMutexImpl.clear();
        MQFactory.clear();
        PermissionServiceHelper.clear();
        CodeRuleServiceHelper.clear();
        DispatchServiceHelper.clear();
        PluginProxy.clear();
        FormMetadataCache.clear();
        SessionManager.clear();
        HRProducerServiceHelper.clear();
        HRAppCache.clear();
        HRPlugInProxyFactory.clear();
        // Sign-in comes last. Tests that switch users begin again as USER_ID.
        RequestContext.get().setCurrUserId(USER_ID);
    }

    /** Stores a row of the entity with the given id and property/value pairs, and returns the stored row. */
    protected static DynamicObject store(String entity, long id, Object... propertyValues) {
        // propertyValues holds name/value pairs, as in the rows the services read.
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        for (int i = 0; i < propertyValues.length; i += 2) {
            row.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        return EntityStore.save(entity, row);
    }

    /** The stored row of the entity with that id, or null. */
    protected static DynamicObject load(String entity, long id) {
        DynamicObject[] rows = EntityStore.query(entity, new kd.bos.orm.query.QFilter("id", "=", id));
        // Unlike a bare [0], a missing row gives null, so tests can assert absence.
        return rows.length == 0 ? null : rows[0];
    }
}
