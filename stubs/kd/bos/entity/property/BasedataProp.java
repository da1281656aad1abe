// Stand-in for the Kingdee Cosmic platform (entity metadata): a base-data (reference) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    public BasedataProp() {
    }

    public BasedataProp(String name) {
        super(name);
    }
}
