// Stand-in for the Kingdee Cosmic platform (data entity): value rows of a multi-select base-data field ("fbasedataid"), in memory.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType dt, Object parent) {
    }
}
