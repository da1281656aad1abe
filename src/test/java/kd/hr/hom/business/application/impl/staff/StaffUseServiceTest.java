/*
 * Exercises the staff-use service on stored onboarding bills. It covers over-staff validation, TCC
 * params for new and updated bills, which field changes count for staffing, error tips taken from
 * an exception chain, and the actions published for activity, confirm and break-up. An extension
 * plug-in registered through HRPlugInProxyFactory decides which bills occupy staff and sets their
 * job level. Published actions are read back from HRProducerServiceHelper, and their params are
 * decoded by params.
 */
package kd.hr.hom.business.application.impl.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.staff.IStaffUseService;
import kd.sdk.hr.hom.business.onbrd.IStaffOnbrdExtendService;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

class StaffUseServiceTest extends HomTestSupport {

    private static final Date DAY = new Date(1700000000000L);
    private final IStaffUseService service = IStaffUseService.getInstance();

    /**
     * Stores an onboarding bill whose billno, name and employee number are built from the id, with
     * job 40 and the fixed effect date. Extra name and value pairs are appended after these
     * defaults.
     */
    private static DynamicObject bill(long id, long candidate, long org, long position, Object... more) {
        Object[] values = {"billno", "B" + id, "name", "N" + id, "employeeno", "E" + id, "candidate_id", candidate,
            "aadminorg_id", org, "apositiontype", "1", "aposition_id", position, "ajob_id", 40L, "effectdate", DAY};
        Object[] all = Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        return store("hom_onbrdinfo", id, all);
    }

    /** Dynamic dimension "d1" mapped on workplace, and the staff admin org read from field staffdept. */
    private static void dimensions() {
        store("haos_staffdimension", 201, "entitynumber", "hom_onbrdinfo", "staffdimension", "d1",
            "mapfield", "workplace");
        // Names the bill field that gives the staff admin org. Bill 2 later sets staffdept_id 25,
        // and its params show org team 25 instead of its admin org 20.
        store("hpfs_devparamconfig", 202, "businesskey", "staff_adminorg", "businessvalue", "staffdept");
        store("haos_adminorghr", 25, "name", "staff dept");
    }

    @Test
    void billsWithinStaffPassAndABillOverStaffIsReported() {
        // Org 10 has a staff of 2 with one use record, and org 20 position 30 has a staff of 1
        // with one use record. Only bill 2 lands on that full position, while bill 3 uses position
        // 32, which has no staff record.
        store("haos_staff", 101, "adminorg", 10L, "staffcount", 2);
        store("haos_staffuse", 102, "adminorg", 10L);
        store("haos_staff", 103, "adminorg", 20L, "position", 30L, "staffcount", 1);
        store("haos_staffuse", 104, "adminorg", 20L, "position", 30L);
        bill(1, 51, 10, 31);
        bill(2, 52, 20, 30);
        bill(3, 53, 20, 32);

        Map<Long, Optional<String>> result = service.validateStaffUse(Arrays.asList(1L, 2L, 3L), "NEW");

        // Only failing bills appear in the result; a passing bill gets no entry at all, not an
        // empty Optional.
        assertEquals(Map.of(2L, Optional.of("Over staff: admin org 20 has 1 staff and 1 in use.")), result);
        assertTrue(service.queryStaffUseInfo(load("hom_onbrdinfo", 1), "NEW").isAllow());
        assertFalse(service.queryStaffUseInfo(load("hom_onbrdinfo", 2), "NEW").isAllow());
    }

    @Test
    void tccParamsCarryEachBillAndOnlyChangedBillsOnUpdate() {
        dimensions();
        bill(1, 51, 10, 31, "workplace_id", 61L);
        bill(2, 52, 20, 30, "staffdept_id", 25L);
        HRPlugInProxyFactory.register("kd.sdk.hr.hom.business.onbrd.IStaffOnbrdExtendService",
            new IStaffOnbrdExtendService() {
                // Bill 3 is kept out of occupation, and every other bill gets job level id plus
                // 70, giving 71 and 72 below.
                public Boolean occupyStaffOrNot(DynamicObject onbrdBill) {
                    return onbrdBill.getLong("id") != 3L;
                }

                public void setStaffUseInParamExtend(StaffUseInParam param, DynamicObject onbrdBill) {
                    param.setJobLevelId(onbrdBill.getLong("id") + 70);
                }
            });
        DynamicObject skipped = bill(3, 53, 10, 31);

        List<StaffUseInParam> created = service.getStaffUseParamsForTCC(
            new DynamicObject[] {load("hom_onbrdinfo", 1), load("hom_onbrdinfo", 2), skipped}, "NEW")
            .getStaffUseInParamList();
        // d1 comes from workplace 61 on bill 1 and is null on bill 2, which has no workplace.
        // Event 1010_S marks a new bill.
        assertEquals("51:10:31:71:false:false:1010_S:{d1=61}, 52:25:30:72:false:false:1010_S:{d1=null}",
            describe(created));

        DynamicObject moved = load("hom_onbrdinfo", 1);
        moved.set("aadminorg_id", 11L);
        DynamicObject renamed = load("hom_onbrdinfo", 2);
        renamed.set("name", "other");
        // Only bill 1 yields params, as a before entry with the stored org 10 and an after entry
        // with org 11. Bill 2 changed only its name, which does not count.
        StaffUseParam update = service.getStaffUseParamsForTCC(new DynamicObject[] {moved, renamed}, "UPDATE");
        assertEquals("51:10:31:71:true:true:1010_S:{d1=61}, 51:11:31:71:false:true:1010_S:{d1=61}",
            describe(update.getStaffUseInParamList()));

        // Before onboarding, bill 2 gives a before and an after entry with equal values read from
        // the stored bill, both marked as an update.
        assertEquals("52:25:30:72:true:true:1010_S:{d1=null}, 52:25:30:72:false:true:1010_S:{d1=null}",
            describe(service.getStaffUseParamTCCBeforeOnbrd(List.of(2L)).getStaffUseInParamList()));
    }

    /**
     * Joins each param as candidate, org team, duty role, job level, before flag, update flag,
     * event number and other map. The expected strings depend on this order.
     */
    private static String describe(List<StaffUseInParam> params) {
        return params.stream().map(p -> p.getCandidateId() + ":" + p.getOrgTeamId() + ":" + p.getDutyWorkRoleId()
            + ":" + p.getJobLevelId() + ":" + p.isBeforeChange() + ":" + p.isUpdate() + ":"
            + p.getChangeEventNumber() + ":" + p.getOther()).collect(Collectors.joining(", "));
    }

    @Test
    void dimensionChangesCountAndOtherChangesDoNot() {
        dimensions();
        DynamicObject old = bill(1, 51, 10, 31, "workplace_id", 61L, "staffdept_id", 25L);
        Set<String> dimensionSet = service.getDimensionSet();
        Map<String, Object> cases = new LinkedHashMap<>();
        cases.put("name", "other");
        cases.put("aadminorg_id", 11L);
        cases.put("aposition_id", 0L);
        cases.put("effectdate", new Date(DAY.getTime() + 60000L));
        // The trailing space keeps this a second map key for the same field, and trim removes it
        // before the set. This lets the test compare a one-minute shift with a one-day shift.
        cases.put("effectdate ", new Date(DAY.getTime() + 86400000L));
        cases.put("workplace_id", 62L);
        cases.put("staffdept_id", 26L);
        StringBuilder changed = new StringBuilder();
        cases.forEach((field, value) -> {
            DynamicObject changedBill = load("hom_onbrdinfo", 1);
            changedBill.set(field.trim(), value);
            changed.append(service.judgeIfChangedWithDimension(old, changedBill, dimensionSet)).append(' ');
        });
        // Name and the one-minute date shift do not count as changes. Admin org, position, the
        // one-day shift, the workplace dimension and the staffdept field do count.
        assertEquals("false true true false true true true ", changed.toString());
        assertFalse(service.judgeIfChangedWithDimension(old, load("hom_onbrdinfo", 1), dimensionSet));
    }

    @Test
    void staffErrorTipFollowsTheBusinessErrorInTheChain() {
        KDBizException wrongParams = new KDBizException(new ErrorCode("hrmp.haos.wrongParams", "bad"));
        // The wrongParams code is found two causes deep inside the TCC exception. Any other
        // exception, business or not, gives the over-staff tip.
        assertEquals("参数错误，请联系编制业务管理员处理。",
            service.getErrorTipWithException(new TCCTryException("try", new RuntimeException(wrongParams))));
        assertEquals("超编异常，请联系编制业务管理员处理。",
            service.getErrorTipWithException(new KDBizException("over")));
        assertEquals("超编异常，请联系编制业务管理员处理。", service.getErrorTipWithException(new IllegalStateException()));
    }

    @Test
    void oneActionPerBillIsPublishedWithItsParams() {
        dimensions();
        bill(1, 51, 10, 31, "workplace_id", 61L);
        bill(2, 52, 20, 30, "personindexid", 800L, "staffdept_id", 25L);

        service.sendMsgForOnbrdActivity(Map.of(1L, List.of("A1")));
        // Bill 3 failed and publishes nothing. Bill 2 has no new person id, so its person comes
        // from personindexid 800 and its depEmpId from the result, 7002.
        service.sendMsgForOnbrdConfirm(List.of(result(3L, 1L, false), result(1L, 900L, true), result(2L, null, true)));
        // Bill 9 is not stored and publishes nothing.
        service.sendMsgForOnbrdBreakUp(List.of(2L, 9L));

        List<Map<String, Object>> actions = HRProducerServiceHelper.getPublishedActions();
        // Actions appear in call order: the activity submit, then the confirms in list order, then
        // the break-up.
        assertEquals("12703:入职B1编制活动提交, 12701:入职B1编制生效, 12701:入职B2编制生效, 12702:入职B2编制废弃",
            actions.stream().map(a -> a.get("actionId") + ":" + a.get("msgTitle")).collect(Collectors.joining(", ")));
        Map<String, Object> activity = params(actions.get(0));
        assertEquals(Arrays.asList(51L, 10L, 31L, 40L, 1L, "A1", Map.of("d1", 61L)), Arrays.asList(
            activity.get("candidateId"), activity.get("orgTeamId"), activity.get("dutyWorkRoleId"),
            activity.get("jobId"), activity.get("bizBillId"), activity.get("changeEventNumber"), activity.get("other")));
        assertEquals(Arrays.asList(900L, 1L), Arrays.asList(params(actions.get(1)).get("personId"),
            params(actions.get(1)).get("bizBillId")));
        Map<String, Object> confirm2 = params(actions.get(2));
        assertEquals(Arrays.asList(800L, 25L, "1020_S", 7002L), Arrays.asList(confirm2.get("personId"),
            confirm2.get("orgTeamId"), confirm2.get("changeEventNumber"), confirm2.get("depEmpId")));
        assertEquals(Map.of("candidateId", 52L, "bizBillId", 2L), params(actions.get(3)));
    }

    private static PerChgBizResult result(Long billId, Long personId, boolean success) {
        PerChgBizResult result = new PerChgBizResult();
        result.setBillId(billId);
        result.setNewPersonId(personId);
        // The new dep-emp id is 7000 plus the bill id, so bill 2 gives 7002.
        result.setNewDepEmpId(7000L + billId);
        result.setSuccess(success);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> action) {
        // Decodes the Base64-serialized params of an action as a list of maps and returns the
        // first entry.
        return ((List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64((String) action.get("params")))
            .get(0);
    }
}
