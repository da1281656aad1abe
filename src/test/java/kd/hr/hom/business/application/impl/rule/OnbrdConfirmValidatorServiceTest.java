/*
 * Checks the confirm-onboarding validator service: licence counts, the batch re-check, the status
 * and date checks before confirm or check-in, eligibility with its must-input and org rules, and
 * the tips shown on a single bill. Bills start from a passing base and override single fields, so
 * each case fails for one reason. Most calls take an operation key, and the check-in key changes
 * the wording of some messages.
 */
package kd.hr.hom.business.application.impl.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.StandInFormView;
import kd.bos.orm.EntityStore;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.rule.IOnbrdConfirmValidatorService;
import kd.sdk.hr.hom.service.IOnbrdValidateService;

class OnbrdConfirmValidatorServiceTest extends HomTestSupport {

    /**
     * Dates relative to today, so effect dates stay before or after the run date.
     */
    static final Date PAST = Date.valueOf(LocalDate.now().minusDays(1));
    static final Date FUTURE = Date.valueOf(LocalDate.now().plusDays(5));
    /**
     * A passing base bill: approved bill status "C", enroll status "2", past effect date, org 1.
     */
    static final Object[] BILL = {"billno", "B", "name", "N", "employeeno", "E",
        "certificatenumber", "C", "effectdate", PAST, "billstatus", "C", "enrollstatus", "2", "aadminorg_id", 1L};

    IOnbrdConfirmValidatorService svc = IOnbrdConfirmValidatorService.getInstance();

    /**
     * Candidate id equals the bill id; the base pairs are set first, so caller pairs override
     * them.
     */
    static DynamicObject bill(long id, Object... kv) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_onbrdinfo"));
        row.set("id", id);
        row.set("candidate_id", id);
        for (Object[] pairs : new Object[][] {BILL, kv}) {
            for (int i = 0; i < pairs.length; i += 2) {
                row.set((String) pairs[i], pairs[i + 1]);
            }
        }
        return row;
    }

    /** Stores the bills and loads them back as the platform does. */
    DynamicObject[] stored(DynamicObject... bills) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject b : bills) {
            EntityStore.save("hom_onbrdinfo", b);
            ids.add(b.getLong("id"));
        }
        // Reading the bills back through the service gives them the fields it loads for its
        // checks.
        return svc.getOnbrdBillForCheckValid(ids);
    }

    @Test
    void licenceCountCheckRefusesAndShowsTheRefusal() {
        StandInFormView view = new StandInFormView();
        // Two licences are asked for and refused; the refusal is shown as an error, with no tip.
        assertFalse(svc.checkCertCountForOnbrdConfirm(view, 2, "donothing_confirm"));
        assertEquals(List.of("No licence available (licence 1WXB5G9/BL46, hom_onbrdpersonlist, 2 requested)."),
            view.getErrorNotifications());
        assertEquals(List.of(), view.getTipNotifications());
        // The no-tips variant gives the same refusal.
        assertFalse(svc.checkCertCountForConfirmNoTips(2, "donothing_confirm"));
    }

    @Test
    void reCheckFailsEveryBillOnTheLicenceAndReportsEachBillsOwnCheck() {
        store("haos_adminorghr", 1, "enable", "1");
        // Active employee E105 clashes with bill 105's number, and org 2 has a staff count of 0.
        store("hrpi_employee", 50, "empnumber", "E105", "businessstatus", "1");
        store("haos_staff", 51, "adminorg", 2L, "staffcount", 0);
        DynamicObject[] bills = stored(bill(101), bill(102, "employeeno", ""), bill(103, "billstatus", "B"),
            bill(104, "effectdate", FUTURE), bill(105, "employeeno", "E105"), bill(106, "aadminorg_id", 2L));
        Map<Long, Map<String, Object>> result = svc.reCheck(bills, "donothing_confirm");
        Map<Long, Object> reasons = new HashMap<>();
        result.forEach((id, m) -> {
            assertEquals(false, m.get("isSuccess"));
            assertEquals("B", m.get("billno"));
            reasons.put(id, m.get("failReason"));
        });
        assertEquals(Map.of(101L, "No licence available (licence 1WXB5G9/BL46, hom_onbrdpersonlist, 6 requested).",
            102L, "待入职人员的“employeeno”不能为空，请在入职办理单详情页录入。", 103L, "确认入职失败，该候选人未完成审批。",
            104L, "还未到达约定的入职日期，不可确认入职。", 105L, "当前操作数据的“工号”与在职员工存在信息重复，请修改。",
            106L, "Over staff: admin org 2 has 0 staff and 0 in use."), reasons);
    }

    @Test
    void enableForConfirmWalksStatusProcessAndDates() {
        // Org 2 dates from 2030, after every bill's effect date.
        store("haos_adminorghr", 2, "establishmentdate", Date.valueOf("2030-01-01"));
        // Bill 1 passes; status "A" is still being processed; "B" is not approved; a null date
        // gives two messages; process status "2" means the flow ended; org 2 is too new.
        DynamicObject[] bills = {bill(1), bill(2, "billstatus", "A"), bill(3, "billstatus", "B"),
            bill(4, "effectdate", null), bill(5, "processstatus", "2"), bill(6, "aadminorg_id", 2L)};
        String nl = System.lineSeparator();
        Map<Long, String> confirm = svc.checkEnableForDoComfirm(bills, "donothing_confirm");
        assertEquals(Map.of(1L, "", 2L, "数据处理中，请稍后操作。", 3L, "确认入职失败，该候选人未完成审批。",
            4L, "待入职人员的“effectdate”不能为空，请在入职办理单详情页录入。" + nl + "入职日期为空，不能执行确认入职操作。",
            5L, "入职流程已结束，不能执行确认入职操作。", 6L, "入职日期应晚于入职部门的生效日期。"), confirm);
        // The check-in key gives the same checks with check-in wording.
        Map<Long, String> checkin = svc.checkEnableForDoComfirm(bills, "btn_confirmcheckin");
        assertEquals("确认报到失败，该候选人未完成审批。", checkin.get(3L));
        assertEquals("入职流程已结束，不能执行确认报到操作。", checkin.get(5L));
    }

    @Test
    void eligibleOnboardReportsMustInputValidityInvalidOrgVirtualOrgAndQuitDate() {
        // Lists "phone" as a field that must be filled to confirm; bill 112 lacks it.
        store("hom_config", 60, "businesskey", "confirm_must_input_fields", "businessvalue", "phone");
        store("haos_adminorghr", 1, "enable", "1");
        // Org 2 is virtual, org 3 is disabled.
        store("haos_adminorghr", 2, "enable", "1", "isvirtualorg", true);
        store("haos_adminorghr", 3, "enable", "0");
        // Person 62's last quit date is 2030-01-01, which bill 116 reaches through employee 61.
        store("hrpi_employee", 61, "person", 62L);
        store("hrpi_empentrel", 63, "person", 62L, "quitdate", Date.valueOf("2030-01-01"));
        Object phone = "phone";
        DynamicObject[] bills = stored(bill(111, phone, "1"), bill(112), bill(113, phone, "1", "validuntil",
            Date.valueOf("2020-01-01")), bill(114, phone, "1", "aadminorg_id", 3L), bill(115, phone, "1", "aadminorg_id", 2L),
            bill(116, phone, "1", "personfield_id", 61L));
        Map<Long, Optional<String>> result = svc.checkIfIsEligibleOnboard(bills, "donothing_confirm");
        assertEquals(Map.of(111L, Optional.empty(), 112L, Optional.of("请按要求填写“phone” 。"),
            113L, Optional.of("入职日期需在入职有效期（2020-01-01）内。"), 114L, Optional.of("部门已失效，请调整。"),
            115L, Optional.of("该组织为虚拟组织，请选择其他组织。"),
            116L, Optional.of("入职日期应晚于该人员最近一次离职日期2030-01-01。")), result);
        // The base check with false gives no message for the bill that passed above.
        assertEquals(Optional.empty(), svc.baseCheckIfIsEligible(bills[0], "donothing_confirm", false));
    }

    @Test
    void billInfoTipsFollowEffectDateAndInvalidFields() {
        store("haos_adminorghr", 1, "enable", "1");
        store("haos_adminorghr", 3, "enable", "0");
        Date today = Date.valueOf(LocalDate.now());
        // With no date the tip asks for one; today with a valid org gives no tip.
        assertEquals("请选择入职日期。", svc.checkOnbrdBillInfo(bill(1, "effectdate", null)));
        assertEquals("", svc.checkOnbrdBillInfo(bill(1, "effectdate", today)));
        assertEquals("部门已失效，请及时修改。", svc.checkOnbrdBillInfo(bill(1, "aadminorg_id", 3L, "effectdate", today)));
        // A future date is refused; a past date gives a tip, worded differently when the org is
        // disabled.
        assertEquals("还未到达约定的入职日期，不可确认入职。", svc.checkOnbrdBillInfo(bill(1, "effectdate", FUTURE)));
        assertEquals("入职日期小于当前日期，部门已失效，请再次确认。", svc.checkOnbrdBillInfo(bill(1, "aadminorg_id", 3L)));
        assertEquals("入职日期早于当前日期，请再次确认。", svc.checkOnbrdBillInfo(bill(1)));
        // Mutable on purpose: the check appends to warnMessage, which Map.of would refuse.
        Map<String, Object> warn = new HashMap<>(Map.of("warnMessage", "W;"));
        assertEquals(true, svc.checkInvalidForDoComfirm(bill(1, "aadminorg_id", 3L), warn));
        assertEquals(false, svc.checkInvalidForDoComfirm(bill(1), warn));
        // Only the bill with disabled org 3 added a note, after the existing "W;".
        assertEquals("W;存在失效信息:部门", warn.get("warnMessage"));
        // With this plugin returning true, a future date gives a tip rather than the refusal seen
        // above.
        PluginProxy.register(IOnbrdValidateService.class, () -> true);
        assertEquals("入职日期大于当前日期，请再次确认。", svc.checkOnbrdBillInfo(bill(1, "effectdate", FUTURE)));
    }
}
