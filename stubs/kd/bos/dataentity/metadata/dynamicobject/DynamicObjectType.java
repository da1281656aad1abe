// Stand-in for the Kingdee Cosmic platform (metadata): the runtime type of a DynamicObject; properties are registered as rows set them.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** The entity number, e.g. "hom_onbrdinfo". */
    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Adds the property, replacing one of the same name. */
    public synchronized void addProperty(IDataEntityProperty property) {
        properties.removeIf(p -> p.getName() != null && p.getName().equalsIgnoreCase(property.getName()));
        properties.add(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
