// Stand-in for the Kingdee Cosmic platform (metadata): a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    LocaleString getDisplayName();

    /** Reads this property from a DynamicObject. */
    Object getValue(Object dataEntity);
}
