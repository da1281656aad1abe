/*
 * Checks the effect-date and must-input validations of onboarding bills, the employee number and
 * F7 name checks, and the opening of the candidate info page. Every bill points at the same org
 * rows: admin org 50, founded 2024-03-01, and position 51, standard position 52 and job 53, each
 * first effective 2024-02-01. apositiontype decides which of these the effect date is compared
 * with, and the message lists each one dated after the effect date. The must-input checks read
 * their field lists from hom_config rows by business key.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;

class OnbrdEffectDateTest extends HomTestSupport {

    private static final String BILL = "hom_onbrdinfo";

    private final IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();

    private static DynamicObject bill(long id, String positionType, String effectDate) {
        // Storing under the same ids again overwrites the rows, which is how
        // positionTypeDecidesWhichOrgFieldsAreChecked moves the org date afterwards.
        store("haos_adminorghr", 50, "establishmentdate", Date.valueOf("2024-03-01"));
        store("hbpm_positionhr", 51, "firstbsed", Date.valueOf("2024-02-01"));
        store("hbpm_stposition", 52, "firstbsed", Date.valueOf("2024-02-01"));
        store("hbjm_jobhr", 53, "firstbsed", Date.valueOf("2024-02-01"));
        return store(BILL, id, "apositiontype", positionType, "aadminorg", 50L, "aposition", 51L, "stdposition", 52L,
                "ajob", 53L, "effectdate", effectDate == null ? null : Date.valueOf(effectDate));
    }

    @Test
    void effectDateBeforeOrgDatesIsReported() {
        // 2024-01-15 is before both the org (2024-03-01) and the position (2024-02-01) checked for
        // type "1". A date of 2024-03-01, the same day as the org date, passes.
        assertEquals("入职日期应晚于入职部门、岗位的生效日期。",
                service.validateEffectDateWithOrgField(bill(10, "1", "2024-01-15")));
        assertNull(service.validateEffectDateWithOrgField(bill(11, "1", "2024-03-01")));
    }

    @Test
    void positionTypeDecidesWhichOrgFieldsAreChecked() {
        DynamicObject[] bills = {bill(20, "0", "2024-02-15"), bill(21, "1", "2024-02-15"),
            bill(22, "2", "2024-01-15"), bill(23, "", "2024-01-15"), bill(24, "", null)};

        // 2024-02-15 is after the position dates but before the org date, so types "0" and "1"
        // name only the department. Type "2" on 2024-01-15 names the department and job, and an
        // empty type names all four. Bill 24, which has no effect date, is missing from the map.
        assertEquals(Map.of(20L, "入职日期应晚于入职部门的生效日期。", 21L, "入职日期应晚于入职部门的生效日期。",
                22L, "入职日期应晚于入职部门、职位的生效日期。", 23L, "入职日期应晚于入职部门、岗位、标准岗位、职位的生效日期。"),
                service.validateEffectDateWithOrgField(bills));
        DynamicObject std = bill(25, "0", "2024-01-15");
        // With the org moved to 2024-01-01, a type "0" bill on 2024-01-15 is still before the
        // standard position date, which is now the only field named.
        store("haos_adminorghr", 50, "establishmentdate", Date.valueOf("2024-01-01"));
        assertEquals("入职日期应晚于标准岗位的生效日期。", service.validateEffectDateWithOrgField(std));
    }

    /**
     * Stores a bill whose probationtime and employeenoscheme are null and whose gender is never
     * set, so those fields are empty on every row.
     */
    private static DynamicObject mustInputBill(long id, String enroll, String phone, String certNo, boolean probation,
            String viewType, Long position) {
        return store(BILL, id, "enrollstatus", enroll, "name", "N" + id, "phone", phone, "certificatenumber", certNo,
                "isprobation", probation, "probationtime", null, "viewtype", viewType, "employeenoscheme", null,
                "apositiontype", "1", "aposition", position);
    }

    @Test
    void emptyMustInputFieldsAreReported() {
        // Each config row lists, comma-separated, the fields one check requires.
        store("hom_config", 33, "businesskey", "startup_must_input_fields", "businessvalue",
                "name,gender,phone,certificatenumber,employeenoscheme,probationtime");
        store("hom_config", 34, "businesskey", "confirm_must_input_fields", "businessvalue",
                "phone,employeenoscheme,probationtime");
        // Bill 32 (enroll status "3") is not reported. Bill 30 misses only gender, while bill 31
        // (probation on, view type "2", no position) also misses probationtime, employeenoscheme
        // and aposition, which is in neither config list.
        DynamicObject[] bills = {mustInputBill(30, "1", "138", "X1", false, "1", 51L),
            mustInputBill(31, "2", "", null, true, "2", null), mustInputBill(32, "3", "", null, false, "1", 51L)};

        // gender is set on no stored bill: the select list still gives it to each row
        assertEquals(Map.of(30L, Optional.of("请按要求填写“gender” 。"),
                31L, Optional.of("请按要求填写“gender、phone、certificatenumber、employeenoscheme、probationtime、aposition” 。")),
                service.startOnBrdValidateMustInputField(bills));
        // The confirm list has no gender, so only bill 31 is reported, with aposition appended
        // after the configured fields.
        assertEquals(Map.of(31L, Optional.of("请按要求填写“phone、employeenoscheme、probationtime、aposition” 。")),
                service.confirmOnBrdValidateMustInputField(bills));
    }

    @Test
    void takenEmployeeNumberAndNameAreReported() {
        // An existing employee relation holds number E01 under the name Old.
        store("hrpi_empentrel", 90, "number", "E01", "name", "Old");
        DynamicObject page = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
        page.set("employeeno", "E01");
        page.set("name", "New");
        StandInFormView view = new StandInFormView("p1", new FormShowParameter(), new StandInDataModel(page));

        String taken = "“工号”与系统已有数据重复，请重新输入。";
        // Without the reentry_replacenumber config a taken number is refused, and the refusal is
        // also added as a tip. With that config set to "1" the same number passes, isreplacenumber
        // becomes "1" and a tip says who takes over the number. A free number sets isreplacenumber
        // back to "0".
        assertEquals(Optional.of(taken), service.validNumber(page, view));
        store("hom_config", 91, "businesskey", "reentry_replacenumber", "businessvalue", "1");
        assertEquals(Optional.empty(), service.validNumber(page, view));
        assertEquals("1", page.getString("isreplacenumber"));
        assertEquals(List.of(taken, "New将取代Old的工号E01"), view.getTipNotifications());
        page.set("employeeno", "E02");
        assertEquals(Optional.empty(), service.validNumber(page, view));
        assertEquals("0", page.getString("isreplacenumber"));

        // No person is chosen on the page yet, so the name check passes.
        assertEquals(Optional.empty(), service.validateF7Name(view));
        store("hrpi_person", 95, "name", "New");
        // Bill 92 is open (enroll status "2", synchstatus "1") for person 95. The page is reported
        // with 92's candidate number while it points at person 95, until the page itself carries
        // id 92.
        store(BILL, 92, "personfield", 95L, "enrollstatus", "2", "synchstatus", "1", "candidatenumber", "C092");
        page.set("personfield", 95L);
        assertEquals(Optional.of("“姓名”与已有候选人（候选人编号为C092）数据重复，请检查。"), service.validateF7Name(view));
        page.set("id", 92L);
        assertEquals(Optional.empty(), service.validateF7Name(view));
    }

    @Test
    void candidateInfoPageOpensForTheBill() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("hom");
        parameter.setRootPageId("root1");
        StandInFormView view = new StandInFormView("p2", parameter, null);

        // The page id joins the form id, the bill id and the root page id with underscores. The
        // custom params pass the app id, bill id and candidate id as strings.
        service.openOnbrdCandidateInfoPage(view, store(BILL, 40, "name", "Ann", "candidate", 61L));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hom_persononbrdinfobody", shown.getFormId());
        assertEquals("入职人员信息-Ann", shown.getCaption());
        assertEquals("hom_persononbrdinfobody_40_root1", shown.getPageId());
        assertEquals(Map.of("checkRightAppId", "hom", "onbrdid", "40", "candidateid", "61"), shown.getCustomParams());

        // A null bill opens no form and adds a not-found tip.
        service.openOnbrdCandidateInfoPage(view, null);
        assertEquals(1, view.getShownForms().size());
        assertTrue(view.getTipNotifications().contains("您要读取的入职办理单数据在系统中不存在，可能已经被删除。"));
    }
}
