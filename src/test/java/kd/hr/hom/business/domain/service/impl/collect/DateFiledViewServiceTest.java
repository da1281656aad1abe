/*
 * Checks the earliest and latest date that DateFiledViewServiceImpl gives the date control of each
 * info-group field id, read as "min..max" text. It also checks that the field and DateProp the
 * service builds are keyed "field" plus the id. The view's data model wraps the data row, so
 * values set on that row are what the service reads when two fields bound each other.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.entity.property.DateProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hr.hom.HomTestSupport;
import kd.sdk.hr.hom.common.InfoGroupEntity;

class DateFiledViewServiceTest extends HomTestSupport {

    /**
     * JUnit makes a new instance for each test method by default, so every test starts with an
     * empty data row and a show parameter without custom params.
     */
    private final DateFiledViewServiceImpl service = new DateFiledViewServiceImpl();
    private final DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_collectdyn"));
    private final StandInFormView view = new StandInFormView("p", new FormShowParameter(), new StandInDataModel(data));
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };

    private static InfoGroupEntity.InfoGroupField field(long id) {
        InfoGroupEntity.InfoGroupField field = new InfoGroupEntity.InfoGroupField();
        field.setFieldId(id);
        return field;
    }

    private String limits(long fieldId) {
        plugin.setView(view);
        // The cast expects a DateEdit back, and the assertSame below requires it to be the same
        // control object the view returns for that key.
        DateEdit edit = (DateEdit) service.getControl("field" + fieldId, plugin, field(fieldId));
        assertSame(edit, view.getControl("field" + fieldId));
        // An unset bound shows as null, because string concatenation writes a null reference that
        // way, so an unbounded control reads "null..null".
        return edit.getMinDateText() + ".." + edit.getMaxDateText();
    }

    @Test
    void eachDateFieldGetsItsLimitsAndItsFieldAndProperty() {
        String today = LocalDate.now().toString();
        // Fields 1101 and 1201 may not go past yesterday, and 1202 and 1701 may not go past today.
        // 1203 starts at today, while 1401 and 9999, an id with no rule, are left open.
        assertEquals("null.." + LocalDate.now().minusDays(1), limits(1101));
        assertEquals("null.." + LocalDate.now().minusDays(1), limits(1201));
        assertEquals("null.." + today, limits(1202));
        assertEquals(today + "..null", limits(1203));
        assertEquals("null.." + today, limits(1701));
        assertEquals("null..null", limits(1401));
        assertEquals("null..null", limits(9999));
        // The same show parameter is read on every call, so once formtype is "1", field 1101 loses
        // its limit.
        view.getFormShowParameter().setCustomParam("formtype", "1");
        assertEquals("null..null", limits(1101));

        // Key and id both come from the field id, not from the third argument.
        Field<?> dateField = service.buildField(null, field(1101), "birthday");
        assertEquals("field1101", dateField.getKey());
        assertEquals("field1101", dateField.getId());
        DynamicObjectType type = new DynamicObjectType("hom_collectdyn");
        // The fourth argument becomes the DateProp's display name.
        service.registerDynamicProps(type, "field1101", null, "Birthday", field(1101));
        assertTrue(type.getProperties().get("field1101") instanceof DateProp);
        assertEquals("Birthday", type.getProperties().get("field1101").getDisplayName().getLocaleValue());
    }

    @Test
    void educationStartAndEndLimitEachOther() {
        assertEquals("null..null", limits(1301));
        assertEquals("null..null", limits(1302));
        // With 1302 holding 2020-02-05 and 1301 holding 2019-04-11, 1301 may not go past 1302's
        // date, and 1302 may not come before 1301's.
        data.set("field1302", java.sql.Date.valueOf("2020-02-05"));
        data.set("field1301", java.sql.Date.valueOf("2019-04-11"));
        assertEquals("null..2020-02-05", limits(1301));
        assertEquals("2019-04-11..null", limits(1302));
    }
}
