/*
 * Configures the date-picker controls of a dynamically built info-collection form and defines the
 * matching date field and property. FIELD_STRATEGY_MAP links an info-group field id to a strategy
 * that sets a minimum or maximum date on the control. getControl creates the DateEdit and applies
 * that strategy unless the form is in preview. buildField and registerDynamicProps give the entity
 * side the key "field" plus the field id, and the education start/end strategies use that same key
 * to find their partner field.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import com.google.common.collect.ImmutableMap;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.DateProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.enums.CollectDynFormTypeEnum;
import kd.sdk.hr.hom.business.collect.IDynamicFiledViewService;
import kd.sdk.hr.hom.common.InfoGroupEntity;

public class DateFiledViewServiceImpl implements IDynamicFiledViewService{

    /**
     * Each value narrows a date control's selectable range and receives the control and the form
     * view. Guava's builder throws at build() on a duplicate key, so each field id can appear only
     * once. The map is an instance field because its values are method references bound to this.
     */
    Map<Long, BiConsumer<DateEdit, IFormView> > FIELD_STRATEGY_MAP = ImmutableMap.<Long, BiConsumer<DateEdit, IFormView> >builder()
            // 出生日期字段
            .put(InfoGroupFieldConstants.BASE_BIRTHDAY, this::timeBeforeCurrent)
            // 证件出生日期
            .put(InfoGroupFieldConstants.CERT_BIR, this::timeBeforeCurrent)
            // 首次签发日期
            .put(InfoGroupFieldConstants.CERT_ISSUEDATE, this::timeBeforeAndEqualCurrent)
            // 有效期限
            .put(InfoGroupFieldConstants.CERT_EXPIRATIONDATE, this::timeAfterAndEqualCurrent)
            // 教育经历开始时间
            .put(InfoGroupFieldConstants.EDU_STARTTIME, this::eduTimeRangeStart)
            // 教育经历结束时间
            .put(InfoGroupFieldConstants.EDU_ENDTIME, this::eduTimeRangeEnd)
            // 开始时间
            .put(InfoGroupFieldConstants.WORK_STARTDATE, this::timeDefault)
            // 结束时间
            .put(InfoGroupFieldConstants.WORK_ENDDATE, this::timeDefault)
            // 签订时间
            .put(InfoGroupFieldConstants.LANG_SIGNTIME, this::timeBeforeAndEqualCurrent)
            // 申请时间
            .put(InfoGroupFieldConstants.RSMPATINV_APPLYTIME, this::timeBeforeAndEqualCurrent)
            // 考试日期
            .put(InfoGroupFieldConstants.EXAM_TIME, this::timeBeforeAndEqualCurrent)
            .build();

    /**
     * 获取布局字段控件
     *
     * @param suffix    控件标识
     * @param formPlugin
     * @param field
     * @return
     */
    public Control getControl(String suffix, AbstractFormPlugin formPlugin, InfoGroupEntity.InfoGroupField field) {
        // A new DateEdit is bound to the current view under the given key and returned with or
        // without a range.
        DateEdit dateEdit = new DateEdit();
        dateEdit.setKey(suffix);
        dateEdit.setView(formPlugin.getView());
        // When the custom param formtype equals the preview form type, no range is set, so preview
        // forms get an unlimited picker.
        if (!CollectDynFormTypeEnum.PRE_VIEW.getFormType()
                .equals(formPlugin.getView().getFormShowParameter().getCustomParams().get("formtype"))) {
            // A field id that is not in the map falls back to timeDefault, which sets no bound.
            FIELD_STRATEGY_MAP.getOrDefault(field.getFieldId(), this::timeDefault)
                    .accept(dateEdit, formPlugin.getView());
        }
        return dateEdit;
    }

    /**
     * 动态构建字段对象
     * 构建字段返回的字段名必须为实体属性field${FieldId}
     *
     * @param ep
     * @param field
     * @param name
     * @return
     */
    @Override
    public Field<?> buildField(IDataEntityProperty ep, InfoGroupEntity.InfoGroupField field, String name) {
        DateField dateField = new DateField();
        // For example, field id 1001 gives the id and key "field1001". eduTimeRangeStart and
        // eduTimeRangeEnd look up their partner field by this naming.
        String key = "field" + field.getFieldId();
        dateField.setId(key);
        dateField.setKey(key);
        return dateField;
    }

    /**
     * 动态添加属性（添加视图属性和关联信息）
     *
     * @param mainType
     * @param id
     * @param entityProperty
     * @param text
     * @param field
     */
    @Override
    public void registerDynamicProps(DynamicObjectType mainType, String id, IDataEntityProperty entityProperty, String text, InfoGroupEntity.InfoGroupField field) {
        // Adds a date-typed property to the main type by passing a new DateProp, with id, text and
        // field, to addFieldProp.
        this.addFieldProp(mainType, id, entityProperty, new DateProp(), text, field);
    }

    /**
     * 时间无限制，默认控件
     * @param date
     */
    private void timeDefault (DateEdit date, IFormView view) {

    }

    /**
     * 当前时间之前的日期（包含当前时间）
     * @param date
     */
    private void timeBeforeAndEqualCurrent (DateEdit date, IFormView view) {
        // The bound is the moment the control is built, so today and earlier days stay selectable.
        date.setMaxDate(new Date());
        // 同时以格式化后的日期字符串设置
        date.setMaxDate(HRDateTimeUtils.format(new Date()));
    }

    /**
     * 当前时间之前的日期（不包含当前时间）
     * @param date
     */
    private void timeBeforeCurrent (DateEdit date, IFormView view) {
        // The bound is one day before now, so today is excluded. Calendar rolls over month and
        // year ends, so the first day of a month gives the last day of the previous month, and the
        // time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        date.setMaxDate(calendar.getTime());
        // 同时以格式化后的日期字符串设置
        date.setMaxDate(HRDateTimeUtils.format(calendar.getTime()));
    }

    /**
     * 当前时间之后的日期（包含当前时间）
     * @param date
     */
    private void timeAfterAndEqualCurrent (DateEdit date, IFormView view) {
        // Today and later days stay selectable; the bound is taken when the control is built.
        date.setMinDate(new Date());
        // 同时以格式化后的日期字符串设置
        date.setMinDate(HRDateTimeUtils.format(new Date()));
    }

    /**
     * 时间范围开始：最大值不能超过时间范围结束
     * @param date
     * @param view
     */
    private void eduTimeRangeStart(DateEdit date, IFormView view) {
        // 动态表单中，对于所有基础字段来说，若其属性存在于实体对象中，则其属性名称即为固定的：field${FieldId}
        // 校验时间范围结束字段是否存在，若不存在，则时间范围开始字段无限制，默认控件
        IDataEntityProperty endTime = view.getModel().getDataEntityType().getProperties().get("field"+InfoGroupFieldConstants.EDU_ENDTIME);
        // If the form's entity type has no end-time property, there is nothing to compare against,
        // so the start picker stays unlimited.
        if(HRObjectUtils.isEmpty(endTime)){
            return;
        }
        // 校验通过，获取时间范围结束，若其不为空时，则时间范围开始最大值不能超过时间范围结束时间
        Date endTimeValue = view.getModel().getDataEntity().getDate("field" + InfoGroupFieldConstants.EDU_ENDTIME);
        // The end value is read once, when the control is built. An empty end leaves the start
        // unlimited; otherwise a start later than end date D can no longer be picked.
        if(!HRObjectUtils.isEmpty(endTimeValue)){
            date.setMaxDate(endTimeValue);
            // 同时以格式化后的日期字符串设置
            date.setMaxDate(HRDateTimeUtils.format(endTimeValue));
        }
    }
    /**
     * 时间范围结束：最小值不能低于时间范围开始
     * @param date
     * @param view
     */
    private void eduTimeRangeEnd(DateEdit date, IFormView view) {
        // 校验时间范围开始字段是否存在，若不存在，则时间范围结束字段无限制，默认控件
        IDataEntityProperty startTime = view.getModel().getDataEntityType().getProperties().get("field"+InfoGroupFieldConstants.EDU_STARTTIME);
        // If the start-time property is missing, the end picker stays unlimited.
        if(HRObjectUtils.isEmpty(startTime)){
            return;
        }
        // 校验通过，获取时间范围开始，若其不为空时，则时间范围结束最小值不能低于时间范围开始时间
        Date startTimeValue = (Date)view.getModel().getValue("field" + InfoGroupFieldConstants.EDU_STARTTIME);
        // This value is read through the model's getValue and cast to Date, whereas
        // eduTimeRangeStart reads the data entity directly. A null value leaves the end unlimited;
        // otherwise the start date becomes the earliest selectable end.
        if(!HRObjectUtils.isEmpty(startTimeValue)){
            date.setMinDate(startTimeValue);
            // 同时以格式化后的日期字符串设置
            date.setMinDate(HRDateTimeUtils.format(startTimeValue));
        }
    }
}
