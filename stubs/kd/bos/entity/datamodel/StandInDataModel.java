// Stand-in for the Kingdee Cosmic platform (forms): a form data model over one DynamicObject, in memory.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Stand-in only (the real platform builds models itself): the model of a view whose data entity is the given row. */
public class StandInDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public StandInDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getProperties().get(key);
    }

    /** The row's type when it is a MainEntityType, else the cached main entity type of the same entity number. */
    @Override
    public MainEntityType getDataEntityType() {
        DynamicObjectType type = dataEntity.getDataEntityType();
        if (type instanceof MainEntityType) {
            return (MainEntityType) type;
        }
        return EntityMetadataCache.getDataEntityType(type.getName());
    }
}
