// Stand-in for the Kingdee Cosmic platform (forms): the data model of a form; StandInDataModel serves one DynamicObject.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String key);

    /** The property of the main entity type, or null when the entity has no such field. */
    IDataEntityProperty getProperty(String key);

    MainEntityType getDataEntityType();
}
