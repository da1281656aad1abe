/*
 * Checks collect field validation against a view whose data model holds each value under "field"
 * plus the field id. The rule is chosen by field id. Verification returns a message on failure, an
 * empty string on success, and null when a partner field is missing. The must-input check returns
 * true for an empty required field, and what counts as empty depends on the field kind.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectFieldVerifyService;
import kd.sdk.hr.hom.common.InfoGroupEntity.InfoGroupField;

class CollectFieldVerifyServiceTest extends HomTestSupport {

    private final ICollectFieldVerifyService service = ServiceFactory.getService(ICollectFieldVerifyService.class);
    private final DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_collectview"));
    /**
     * The view wraps a data object of the hom_collectview type, and every verify call writes into
     * this shared object.
     */
    private final StandInFormView view = new StandInFormView("p1", new FormShowParameter(), new StandInDataModel(data));

    private static InfoGroupField field(long id, String name, int type, boolean mustInput) {
        InfoGroupField field = new InfoGroupField();
        field.setFieldId(id);
        field.setFieldName(name);
        field.setFieldType(type);
        field.setFieldMustInput(mustInput);
        return field;
    }

    /**
     * Sets the value, then verifies it as a plain optional field. The others list supplies partner
     * fields for the cross-field date rules.
     */
    private String verify(long id, String name, Object value, InfoGroupField... others) {
        data.set("field" + id, value);
        return service.fieldVerify(field(id, name, 0, false), view, Arrays.asList(others));
    }

    @Test
    void collectFieldsAreVerifiedOnTheViewValue() {
        assertEquals("请输入正确的个人邮箱，格式如：XXXXX@xx.xxx。", verify(1902, "个人邮箱", "zhang.san#mail"));
        assertEquals("", verify(1902, "个人邮箱", "zhang.san@kd.com"));
        assertEquals("手机号码格式错误，请重新填写;", verify(1901, "手机号码", "12ab"));
        assertEquals("", verify(1901, "手机号码", "13800138000"));

        data.set("field1101", null);
        data.set("field1001", "张三");
        // True marks a required field that is empty; an optional field, or a filled one, gives
        // false.
        assertTrue(service.fieldVerifyMustInput(field(1101, "出生日期", 0, true), view));
        assertFalse(service.fieldVerifyMustInput(field(1101, "出生日期", 0, false), view));
        assertFalse(service.fieldVerifyMustInput(field(1001, "姓名", 0, true), view));
    }

    @Test
    void eachFieldRuleReportsItsOwnMessage() {
        Date future = new Date(System.currentTimeMillis() + 86400000L);
        assertEquals("出生日期应早于当前日期。", verify(1101, "出生日期", future));
        assertEquals("", verify(1101, "出生日期", new Date(0)));
        assertEquals("字段“拼音”只能由英文字母组成。", verify(1102, "拼音", "zhang3"));
        assertEquals("“姓（中文）”仅支持输入中文。", verify(1206, "姓（中文）", "Zhang"));
        assertEquals("", verify(1801, "银行账号", "6222 0212 3456 7890"));
        // Spaces are stripped, and the cleaned number is written back to the data.
        assertEquals("6222021234567890", data.getString("field1801"));
        assertEquals("字段“银行账号”应为13~19位数字。", verify(1801, "银行账号", "6222"));

        InfoGroupField expiry = field(1203, "有效期至", 0, false);
        data.set("field1203", new GregorianCalendar(2020, 0, 1).getTime());
        Date later = new GregorianCalendar(2021, 0, 1).getTime();
        assertEquals("签发日期应早于有效期至。", verify(1202, "签发日期", later, expiry));
        // Without the expiry field in the list there is nothing to compare against, so the result
        // is null.
        assertNull(verify(1202, "签发日期", later));
        assertEquals("", verify(1202, "签发日期", new GregorianCalendar(2019, 0, 1).getTime(), expiry));

        InfoGroupField start = field(1401, "开始日期", 0, false);
        data.set("field1401", later);
        // An end date earlier than the start in field1401 fails, while one equal to the start
        // passes.
        assertEquals("结束日期应晚于开始日期。", verify(1402, "结束日期", new GregorianCalendar(2020, 5, 1).getTime(), start));
        assertEquals("", verify(1402, "结束日期", later, start));
    }

    @Test
    void emptinessFollowsTheFieldKind() {
        InfoGroupField attachment = field(2301, "附件", 2, true);
        // Attachment fields, kind 2, are read from the page cache under "field" plus the id. No
        // entry, or an empty JSON list, counts as empty.
        assertTrue(service.fieldIsEmpty(attachment, view));
        view.getPageCache().put("field2301", "[]");
        assertTrue(service.fieldIsEmpty(attachment, view));
        view.getPageCache().put("field2301", "[{\"uid\":\"a1\"}]");
        assertFalse(service.fieldVerifyMustInput(attachment, view));

        // Field 1005 is never set on the data, yet it is not reported empty.
        assertFalse(service.fieldIsEmpty(field(1005, "未配置", 0, true), view));
        // A reference holding id 0 is empty, and storing the referenced record makes it filled.
        data.set("field1006_id", 0L);
        assertTrue(service.fieldIsEmpty(field(1006, "国籍", 0, true), view));
        data.set("field1006", store("hbss_nationality", 11, "number", "CN"));
        assertFalse(service.fieldIsEmpty(field(1006, "国籍", 0, true), view));

        data.set("field2201", "x");
        data.set("field2201_ptstartdate", new Date());
        // The part-time field counts as filled only once it has both its start and ending dates
        // besides its value.
        assertTrue(service.fieldIsEmpty(field(2201, "兼职时间", 0, true), view));
        data.set("field2201_ptendingdate", new Date());
        assertFalse(service.fieldIsEmpty(field(2201, "兼职时间", 0, true), view));
    }
}
