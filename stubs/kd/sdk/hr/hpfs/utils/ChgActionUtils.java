// Stand-in for the HR person-file (hpfs) module: change-action look-ups over the stored "hpfs_chgaction" rows.
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class ChgActionUtils {

    /**
     * Change action id -> the action type row of its category: "hpfs_chgaction" field "chgcategory" (a category row),
     * whose field "actiontype" is the answer. Actions without one are left out.
     */
    public static Map<Long, DynamicObject> getChgCategoryActionType(List<Long> chgActionIds) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject action : EntityStore.query("hpfs_chgaction", new QFilter("id", "in", chgActionIds))) {
            DynamicObject category = action.getDynamicObject("chgcategory");
            DynamicObject actionType = category == null ? null : category.getDynamicObject("actiontype");
            if (actionType != null) {
                result.put(action.getLong("id"), actionType);
            }
        }
        return result;
    }
}
