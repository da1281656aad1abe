/*
 * Checks the field validators and duplicate searches of IOnbrdCommonAppService, obtained through
 * ServiceFactory. A format check returns Optional.empty() for a good value; otherwise it returns a
 * message naming the field, worded differently when a caption is passed. The duplicate searches
 * read stored hom_onbrdinfo rows and hrpi rows, and report the candidate number or label of the
 * match. The last test shows which stored bills count: one with enroll status "4", a synced one,
 * or one with another certificate type are not reported.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.orm.EntityStore;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.ServiceFactory;

class OnbrdCommonAppServiceChecksTest extends HomTestSupport {

    /**
     * Credential type id used on every bill. The certificate test stores it with number 1010_S;
     * under that type an 18-character number ending in X or x passes and a 13-character one fails.
     */
    private static final long ID_CARD = 1007L;

    private final IOnbrdCommonAppService service = ServiceFactory.getService(IOnbrdCommonAppService.class);

    /**
     * Stores a bill that holds value in phone, peremail, certificatenumber and employeeno at once,
     * so one value can collide on any of these fields. Its candidatenumber is "C" + id, for
     * example C11 for bill 11.
     */
    private static DynamicObject bill(long id, Long candidate, String enrollStatus, String value) {
        return store("hom_onbrdinfo", id, "candidate", candidate, "candidatenumber", "C" + id,
            "enrollstatus", enrollStatus, "certificatetype", ID_CARD, "certificatenumber", value, "phone", value, "peremail", value,
            "employeeno", value);
    }

    @Test
    void fieldChecksPassGoodValuesAndNameEachBadOne() {
        // With no caption the phone message names “联系电话”; with a caption the message is built from
        // that caption and worded differently.
        assertEquals(Optional.empty(), service.validatePhone("13800138000"));
        assertEquals(Optional.empty(), service.validatePhone("+8613800138000", "手机"));
        assertEquals("“联系电话”格式不正确，请修改。", service.validatePhone("1380013").get());
        assertEquals("手机格式错误，请重新填写;", service.validatePhone("abc", "手机").get());
        assertEquals(Optional.empty(), service.validateEmail("a.b@c.com"));
        assertEquals("“电子邮箱”格式不正确，请修改。", service.validateEmail("a.b@").get());
        // longEmail is 95 + 6 = 101 characters, one past the 100 limit, so the length message is
        // given instead of the format message.
        assertEquals("字段“邮箱”输入长度超出限定范围[0，100]，请修改。", service.validateEmail(longEmail()).get());
        assertEquals("字段“私人邮箱”格式错误，请重新填写。", service.validateEmail("ab", "私人邮箱").get());
        assertEquals("字段“私人邮箱”输入长度超出限定范围[0，100]。", service.validateEmail(longEmail(), "私人邮箱").get());
        assertEquals(Optional.empty(), service.checkAccount("6222021234567890"));
        // 12 digits falls below the 13-19 range.
        assertEquals("银行卡号应为13-19位数字，请修改。", service.checkAccount("622202123456").get());
        // The verification code is exactly six digits.
        assertTrue(service.getPhoneVerifyCode().matches("\\d{6}"));
    }

    private static String longEmail() {
        return String.join("", Collections.nCopies(95, "a")) + "@b.com";
    }

    @Test
    void certificateAndCheckinChecks() {
        DynamicObject idCard = store("hbss_credentialstype", ID_CARD, "number", "1010_S");
        JSONObject idCardJson = new JSONObject();
        idCardJson.put("id", ID_CARD);
        String badNumber = "证件号码格式有误，请重新填写。";
        // The first two numbers differ only in their last character, so the check depends on that
        // character and not only on length and digits.
        assertEquals(Optional.empty(), service.validateCertificateNum(idCard, "11010519491231002X"));
        assertEquals(badNumber, service.validateCertificateNum(idCard, "110105194912310021").get());
        // The type can also be given as a JSON object carrying only its id; a lower-case x passes
        // too.
        assertEquals(Optional.empty(), service.validateCertificateNum(idCardJson, "11010519491231002x"));
        assertEquals(badNumber, service.validateCertificateNum(idCardJson, "1101051949123").get());

        store("bd_admindivision", 1, "name", "深圳");
        // A bill with neither effect date nor city passes. Only a half-filled pair is reported,
        // and the message names the missing field.
        assertEquals(Optional.empty(), service.validateCheckinInfo(store("hom_onbrdinfo", 2)));
        assertEquals(Optional.empty(),
            service.validateCheckinInfo(store("hom_onbrdinfo", 3, "effectdate", new Date(), "onbrdtcity", 1L)));
        assertEquals("请完整录入报到信息“入职地点”。",
            service.validateCheckinInfo(store("hom_onbrdinfo", 4, "effectdate", new Date())).get());
        assertEquals("请完整录入报到信息“入职日期”。",
            service.validateCheckinInfo(store("hom_onbrdinfo", 5, "onbrdtcity", 1L)).get());
    }

    @Test
    void storedBillOrPersonWithSameValueIsFound() {
        store("hom_candidate", 10, "number", "C10");
        DynamicObject stored = bill(11, 10L, "2", "13800138011");
        DynamicObject fresh = bill(12, null, "4", "13800138012");
        // C10 is found because stored bill 11 points at candidate 10, whose number is C10.
        assertTrue(service.validateDuplicateWithCandidateNum("C10"));
        assertFalse(service.validateDuplicateWithCandidateNum("C99"));
        assertTrue(service.validateDuplicateWithCertificate(ID_CARD, "13800138011"));
        assertFalse(service.validateDuplicateWithCertificate(ID_CARD, "13800138099"));
        // Bill 12 (enroll status "4") searching for bill 11's phone gets C11; a value no bill
        // holds gives null.
        assertEquals("C11", service.validPhoneAndNum(fresh, "phone", "13800138011"));
        assertNull(service.validPhoneAndNum(fresh, "phone", "13800138099"));
        assertEquals("C11", service.validCandidate(Set.of(10L)));
        assertNull(service.validCandidate(Set.of(99L)));
        // Once fresh carries bill 11's phone, both batch searches return bill 11 only, never fresh
        // itself.
        fresh.set("phone", "13800138011");
        assertEquals(Set.of(11L), ids(service.batchValidField(List.of(fresh), List.of("phone", "peremail"))));
        assertEquals(Set.of(11L), ids(service.validSameFieldByHomForPre(List.of("phone"), List.of(fresh))));

        // Person 14 is an employee with businessstatus "1" whose contact phone equals bill 11's
        // value. checkPersonIfExisted maps bill 11 to the label of the matching field and leaves
        // out bill 16, whose value "x" matches nothing.
        store("hrpi_employee", 13, "person", 14L, "businessstatus", "1");
        store("hrpi_percontact", 15, "person", 14L, "phone", "13800138011");
        DynamicObject[] bills = {stored, bill(16, null, "1", "x")};
        assertEquals(Map.of(11L, "手机号码"), service.checkPersonIfExisted(bills));
    }

    /**
     * Bill 20 has enroll status "3" and person 24, bill 21 has enroll status "4", and bill 22 has
     * synchstatus "3".
     */
    @Test
    void duplicatesCountOnlyOtherOpenUnsyncedBillsAndNameTheField() {
        store("hbss_credentialstype", ID_CARD);
        store("hbss_credentialstype", 1008);
        store("hrpi_employee", 24);
        DynamicObject enrolled = bill(20, null, "3", "v20");
        enrolled.set("personfield", 24L);
        EntityStore.save("hom_onbrdinfo", enrolled);
        bill(21, null, "4", "v21");
        DynamicObject synced = bill(22, null, "3", "v22");
        synced.set("synchstatus", "3");
        EntityStore.save("hom_onbrdinfo", synced);
        // Bill 20 searching for its own value gets an empty string, not null, and the certificate
        // search does not report bill 20.
        assertEquals("", service.validPhoneAndNum(enrolled, "phone", "v20"));
        assertFalse(service.validateDuplicateWithCertificate(ID_CARD, "v20"));
        DynamicObject page = bill(23, null, "1", "v20");
        // v21 belongs to bill 21 and v22 to the synced bill 22; neither is reported.
        assertNull(service.validPhoneAndNum(page, "phone", "v21"));
        assertNull(service.validPhoneAndNum(page, "phone", "v22"));
        // With a different certificate type, the same certificate number is not a duplicate.
        page.set("certificatetype", 1008L);
        assertNull(service.validPhoneAndNum(page, "certificatenumber", "v20"));
        page.set("certificatetype", ID_CARD);
        page.set("personfield", 24L);
        // The view wraps bill 23, which now points at person 24. Each field check names bill 20's
        // candidate number C20 and also adds the message to the view as a tip.
        StandInFormView view = new StandInFormView("p23", new FormShowParameter(), new StandInDataModel(page));
        Map<String, String> labels = Map.of("peremail", "邮箱", "employeeno", "工号", "phone", "联系电话",
            "certificatenumber", "证件号码", "personfield", "姓名");
        labels.forEach((key, label) -> {
            String msg = "“" + label + "”与已有候选人（候选人编号为C20）数据重复，请检查。";
            assertEquals(msg, service.vaildSameFieldByHom(key, view).get(), key);
            assertTrue(view.getTipNotifications().contains(msg), key);
        });
    }

    /**
     * Reduces the found bills to their ids, so the sets compare by id rather than by object.
     */
    private static Set<Long> ids(Set<DynamicObject> bills) {
        return bills.stream().map(b -> b.getLong("id")).collect(Collectors.toSet());
    }
}
