package kd.sdk.hr.hom.business.collect;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Extension point rendering one type of dynamic information-collection field: its control, its designer field and
 * its property on the form's data type. The field's property is always named "field" + field id.
 */
public interface IDynamicFiledViewService {

    /** The control of the field on the form. */
    Control getControl(String suffix, AbstractFormPlugin formPlugin, InfoGroupEntity.InfoGroupField field);

    /** The designer field of the field. */
    Field<?> buildField(IDataEntityProperty ep, InfoGroupEntity.InfoGroupField field, String name);

    /** Adds the field's property to the form's data type. */
    void registerDynamicProps(DynamicObjectType mainType, String id, IDataEntityProperty entityProperty, String text,
            InfoGroupEntity.InfoGroupField field);

    /** Names newProp "field" + field id, captions it with text, and adds it to mainType. */
    default void addFieldProp(DynamicObjectType mainType, String id, IDataEntityProperty entityProperty,
            DynamicProperty newProp, String text, InfoGroupEntity.InfoGroupField field) {
        newProp.setName("field" + field.getFieldId());
        newProp.setDisplayName(new LocaleString(text));
        mainType.addProperty(newProp);
    }
}
