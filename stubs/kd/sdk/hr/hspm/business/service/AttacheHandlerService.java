// Stand-in for the HR personnel-file (hspm) module: discards an old personnel file in the in-memory entity store.
package kd.sdk.hr.hspm.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class AttacheHandlerService {

    private static final AttacheHandlerService INSTANCE = new AttacheHandlerService();

    public static AttacheHandlerService getInstance() {
        return INSTANCE;
    }

    /**
     * params: "ermanfile" (id of the "hspm_ermanfile" row to discard), "eventId", "effectdate".
     * The file gets businessstatus "2" and "discardevent" = eventId, and an "hrpi_event" row of that id is saved.
     * Returns {"success": true} or {"success": false, "errorMsg": ...} when the file is not stored.
     */
    public Map<String, Object> invokeDiscardBO(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        Object fileId = params.get("ermanfile");
        DynamicObject[] files = EntityStore.query("hspm_ermanfile", new QFilter("id", "=", fileId));
        if (files.length == 0) {
            result.put("success", Boolean.FALSE);
            result.put("errorMsg", "Personnel file " + fileId + " is not stored.");
            return result;
        }
        Object eventId = params.get("eventId");
        DynamicObject file = files[0];
        file.set("businessstatus", "2");
        file.set("discardevent", eventId);
        EntityStore.save("hspm_ermanfile", file);
        if (eventId != null) {
            DynamicObject event = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_event"));
            event.set("id", eventId);
            event.set("ermanfile", fileId);
            event.set("effectdate", params.get("effectdate"));
            EntityStore.save("hrpi_event", event);
        }
        result.put("success", Boolean.TRUE);
        return result;
    }
}
