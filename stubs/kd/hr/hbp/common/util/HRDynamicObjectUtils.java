// Stand-in for the HR business platform (hbp common): copies property values between DynamicObjects.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Sets on target every property value of source (the stand-in's types are open, so all source properties match). */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            target.set(property.getName(), source.get(property.getName()));
        }
    }
}
