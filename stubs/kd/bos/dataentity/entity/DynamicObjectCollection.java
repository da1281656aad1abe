// Stand-in for the Kingdee Cosmic platform (data entity): a list of rows (entry entity / multi-select values), in memory.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    /** The row type and parent row are not needed by the stand-in. */
    public DynamicObjectCollection(DynamicObjectType dt, Object parent) {
    }
}
