/*
 * Checks the common onboarding validator on imported rows. Each row wraps a hom_onbrdinfo object
 * built from key/value pairs, and each check adds error or warning messages to the row it concerns
 * while leaving others empty. Some checks also fill derived fields such as role, job level or
 * phone. Each test seeds the records its checks look up, builds one row per case, runs one or more
 * checks in order, and compares every row's messages in row order, so a message on the wrong row
 * also fails.
 */
package kd.hr.hom.business.application.impl.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.rule.IOnbrdCommonValidator;
import kd.hr.hom.common.entity.HomCommonWrapper;

class OnbrdCommonValidatorTest extends HomTestSupport {

    /**
     * A passing base row: position mode "1", admin org 1, position 10, labor status 31, effect
     * date 2024-01-01; later pairs in a row override these keys.
     */
    static final Object[] POS = {"apositiontype", "1", "aadminorg_id", 1L, "aposition_id", 10L,
        "laborrelstatus_id", 31L, "effectdate", Date.valueOf("2024-01-01")};

    /**
     * Each row's id is 100 plus its index unless a pair sets "id"; pairs are set in order, so the
     * last value for a key wins.
     */
    static List<HomCommonWrapper> rows(Object[]... rows) {
        List<HomCommonWrapper> list = new ArrayList<>();
        for (Object[] kv : rows) {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_onbrdinfo"));
            row.set("id", 100L + list.size());
            for (int i = 0; i < kv.length; i += 2) {
                row.set((String) kv[i], kv[i + 1]);
            }
            // The same object is passed as both wrapped values, with the row index.
            list.add(new HomCommonWrapper(row, row, list.size(), null, null));
        }
        return list;
    }

    /** The pairs, with nested arrays flattened in place (a nested array may end with a key). */
    static Object[] r(Object... kv) {
        List<Object> out = new ArrayList<>();
        for (Object o : kv) {
            out.addAll(Arrays.asList(o instanceof Object[] ? r((Object[]) o) : new Object[] {o}));
        }
        return out.toArray();
    }

    /** Each row's messages joined by "|" ("" for none), in row order. */
    static void assertErrs(List<HomCommonWrapper> rows, String... expected) {
        List<String> actual = new ArrayList<>();
        rows.forEach(w -> actual.add(String.join("|", w.getErrorMsgs())));
        assertEquals(List.of(expected), actual);
    }

    static IOnbrdCommonValidator validator() {
        return IOnbrdCommonValidator.getInstance();
    }

    @Test
    void importMustInputReportsEachMistakeOnItsRow() {
        // Org 1 and position 10 both date from 2020-01-01; position 10 has work role 20.
        store("haos_adminorghr", 1, "establishmentdate", Date.valueOf("2020-01-01"));
        store("hbpm_positionhr", 10, "adminorg_id", 1L, "workrole_id", 20L, "firstbsed", Date.valueOf("2020-01-01"));
        store("hbpm_workrole", 20, "name", "R");
        // Position 11 and standard position 40 belong to org 2, standard position 41 to org 1.
        store("hbpm_positionhr", 11, "adminorg_id", 2L);
        store("hbpm_stposition", 40, "adminorg_id", 2L);
        store("hbpm_stposition", 41, "adminorg_id", 1L);
        // Labor status 30 is in class 1001, which the expected messages treat as probation; status
        // 31 has no record.
        store("hbss_laborrelstatus", 30, "labrelstatuscls_id", 1001L);
        store("hbss_workplace", 45, "name", "W", "iscontractworkplace", false);
        // Row by row: valid; position in another org; probation without a term; probation status
        // without probation; mode "2" without a job; standard position in another org; date before
        // the org and position; date after validuntil; a non-contract workplace; a term with a
        // non-probation status; valid standard position.
        List<HomCommonWrapper> rows = rows(r(POS), r(POS, "aposition_id", 11L),
            r(POS, "isprobation", true, "laborrelstatus_id", 30L), r(POS, "laborrelstatus_id", 30L),
            r(POS, "apositiontype", "2"), r(POS, "apositiontype", "0", "stdposition_id", 40L),
            r(POS, "effectdate", Date.valueOf("2019-06-01")), r(POS, "validuntil", Date.valueOf("2023-12-01")),
            r(POS, "contractlocation_id", 45L), r(POS, "isprobation", true, "probationtime", 3, "perprobationtime", "1"),
            r(POS, "apositiontype", "0", "stdposition_id", 41L));
        validator().validateImportMustInput(rows);
        assertErrs(rows, "", "所填岗位非入职部门下岗位，请修改。", "是否试用期为“是”时，必须填写试用期和试用期限单位。",
            "该员工的用工关系状态分类等于“试用”，是否有试用期应为“是”，试用期不应为空。", "任岗模式为“入职到职位”，职位必填。",
            "所填标准岗位非入职部门下岗位，请修改。", "入职日期应晚于入职部门、岗位的生效日期。", "入职日期需在入职有效期（2023-12-01）内。",
            "协议工作地错误;", "该员工的用工关系状态分类不等于“试用”，是否有试用期应为“否”，试用期应为空。", "");
        // The valid row gets its role from position 10's work role.
        assertEquals(20L, rows.get(0).getBizData().getLong("role.id"));
        // In mode "0" the position is cleared, since the standard position is used instead.
        assertEquals(null, rows.get(10).getBizData().get("aposition"));
    }

    @Test
    void jobLevelIsMatchedInTheRangeOfPositionOrJob() {
        // Levels P1..P3 (sequence 1..3) in scheme 50; position 10 allows P1 to P2, job 60 only P1.
        store("hbjm_joblevelhr", 51, "name", "P1", "joblevelscm_id", 50L, "joblevelseq", 1);
        store("hbjm_joblevelhr", 52, "name", "P2", "joblevelscm_id", 50L, "joblevelseq", 2);
        store("hbjm_joblevelhr", 53, "name", "P3", "joblevelscm_id", 50L, "joblevelseq", 3);
        store("hbpm_positionhr", 10, "lowjoblevel_id", 51L, "highjoblevel_id", 52L);
        store("hbjm_jobhr", 60, "joblevelscm_id", 50L, "lowjoblevel_id", 51L, "highjoblevel_id", 51L);
        // Ends with a key, so the next argument to r supplies the level text.
        Object[] lvl = {POS, "joblevelscm_id", 50L, "ajobleveltext"};
        // P2 is in range; P3 is above the position's range; the third row has no scheme; the
        // job-mode row's P2 is outside job 60's range; scheme 70 matches neither position nor
        // level, giving two messages each for the last two.
        List<HomCommonWrapper> rows = rows(r(lvl, "P2"), r(lvl, "P3"), r(POS, "ajobleveltext", "P1"),
            r(lvl, "P2", "apositiontype", "2", "ajob_id", 60L), r(lvl, "P1", "joblevelscm_id", 70L));
        validator().initAndCheckJobInfo(rows);
        assertErrs(rows, "", "未匹配到岗位可选范围内的职级。", "请填写职级对应的职级方案。",
            "未匹配到职位可选范围内的职级。|未匹配到职位信息可选范围内的职级。", "所填职级方案与岗位不匹配，请修改。|职级方案与职级不匹配，请修改。");
        // The matched level text P2 is resolved to level 52.
        assertEquals(52L, rows.get(0).getBizData().getLong("ajoblevel.id"));
    }

    @Test
    void dataFormatChecksEmailPhoneAndCertificate() {
        store("hbss_credentialstype", 90, "name", "Passport");
        // Pairs that pass on their own; each later row breaks one field.
        Object[] ok = {"locationcode", "86", "phonecode", "13812345678", "certificatetype_id", 90L};
        List<HomCommonWrapper> rows = rows(r(ok, "peremail", "a@b.com", "certificatenumber", "AB123"),
            r(ok, "peremail", "a@"), r(ok, "phonecode", "123"), r(ok, "certificatenumber", "AB#1"));
        // Must run first: it builds "phone" from location code and number, which the format check
        // then reads.
        validator().setDefaultValueBeforeValidate(rows);
        validator().validateDataFormat(rows);
        assertErrs(rows, "", "“电子邮箱”格式不正确，请修改。", "“联系电话”格式不正确，请修改。", "证件号码格式有误，请重新填写。");
        assertEquals("+86-13812345678", rows.get(0).getBizData().getString("phone"));
    }

    @Test
    void duplicatesAreFoundInTheFileInOpenBillsAndAmongEmployees() {
        store("hbss_credentialstype", 90, "name", "Passport");
        store("hom_onbrdinfo", 200, "enrollstatus", "2", "employeeno", "E9", "certificatetype_id", 90L,
            "certificatenumber", "X1");
        store("hrpi_percontact", 300, "person", 301L, "peremail", "p@x.com");
        store("hrpi_employee", 302, "person", 301L, "businessstatus", "1");
        Object[] cert = {"certificatetype_id", 90L, "certificatenumber"};
        // Row 0 is unique; later rows repeat row 0's phone, the open bill's number, the open
        // bill's certificate, the active employee's email, and row 0's certificate; in-file
        // clashes report row 0 as row 1.
        List<HomCommonWrapper> rows = rows(r(cert, "Y1", "employeeno", "E1", "phone", "+86-1", "peremail", "a@x.com"),
            r("phone", "+86-1"), r("employeeno", "E9"), r(cert, "X1"), r("peremail", "p@x.com"), r(cert, "Y1"));
        validator().judgeIfDuplicate(rows);
        assertErrs(rows, "", "检测到’手机号‘与第1行的数据重复;", "检测到工号为E9的人员已在入职流程中;",
            "已有相同证件号码（X1）的人员在入职流程中。", "个人邮箱与在职人员数据重复，请检查。;", "“证件类型+证件号码”与已有数据（第1行）重复。");
    }

    @Test
    void changeActionRulesAndEmployeeGroup() {
        // Action 400 (A) is enabled, with rules allowing labor type 410 and group 420; action 401
        // is disabled.
        store("hpfs_chgaction", 400, "enable", "1", "name", "A");
        store("hpfs_chgaction", 401, "enable", "0", "name", "B");
        store("hpfs_chgrule", 402, "chgaction_id", 400L, "fieldkey", "laborreltype", "value_id", 410L);
        store("hbss_laborreltype", 410, "name", "L1");
        store("hbss_laborreltype", 411, "name", "L2");
        store("hpfs_chgrule", 403, "chgaction_id", 400L, "fieldkey", "empgroup", "value_id", 420L);
        // Group 420 is in business field 1002, group 421 in field 9, and only the latter is
        // refused below.
        store("hbss_empgroup", 420, "bussinessfield_id", 1002L);
        store("hbss_empgroup", 421, "bussinessfield_id", 9L);
        Object[] ok = {"affaction_id", 400L, "laborreltype_id", 410L};
        // The disabled action gets a message that lists the allowed action A; labor type 411 is
        // outside the rule, so the message lists L1.
        List<HomCommonWrapper> rows = rows(r(ok, "empgroup_id", 420L), r(ok, "affaction_id", 401L),
            r(ok, "laborreltype_id", 411L), r("empgroup_id", 421L));
        validator().checkChgevent(rows);
        validator().checkEmpgroup(rows);
        assertErrs(rows, "", "录入的“变动操作”值不在可选范围内：A。", "录入的“用工关系类型”值不在可选范围内：L1。",
            "只能选择所属业务类型为“人事业务”的人事人员组。");
    }

    @Test
    void employeeNumberAndCadreRules() {
        store("hrpi_empentrel", 500, "number", "E5", "name", "Old");
        // The template's id 104 equals the fifth row's id (100+4), so that row must keep its
        // inherited number E7, not E8.
        store("hom_onbrdbilltpl", 104, "employeenoscheme", "1", "employeeno", "E7");
        store("hbss_cadretype", 510, "name", "C");
        // E5 clashes with Old's number, but the row with viewtype "2" and scheme "1" is not
        // reported.
        List<HomCommonWrapper> rows = rows(r("employeeno", "E1"), r("employeeno", "E5"),
            r("employeeno", "E5", "viewtype", "2", "employeenoscheme", "1"), r("cadretype_id", 510L),
            r("employeeno", "E8"));
        validator().validNumber(rows);
        validator().validExtendEmployeeno(rows);
        validator().validateCadre(rows);
        assertErrs(rows, "", "“工号”与系统已有数据重复，请重新输入。", "", "员工为“干部”时，才允许填写“干部类别”。",
            "是否继承工号为“是”，导入工号的值和原工号需一致，请修改。");
        // With number replacement on, the reused E5 becomes a warning instead of an error and the
        // row is flagged.
        store("hom_config", 520, "businesskey", "reentry_replacenumber", "businessvalue", "1");
        rows = rows(r("employeeno", "E5", "name", "New"));
        validator().validNumber(rows);
        assertErrs(rows, "");
        assertEquals(List.of("New将取代Old的工号E5"), List.copyOf(rows.get(0).getWarningMsgs()));
        assertEquals("1", rows.get(0).getBizData().getString("isreplacenumber"));
    }

    @Test
    void blacklistPreOnboardingOrgHandlerTeacherAndPermission() {
        // Phone, open pre-onboarding bill PB1, virtual org 2, forbidden user 700, teacher 800
        // whose employee status is "0", and a data permission only for org 1 on ajobscmorg.
        store("hom_blacklist", 950, "phone", "+86-13700000000");
        store("hom_preonbrdentry", 600, "onbrd_id", 601L, "prebatchonbrd_id", 610L, "certificatetype_id", 90L,
            "certificatenumber", "C7");
        store("hom_preonbrdbill", 610, "billstatus", "B", "billno", "PB1");
        store("haos_adminorghr", 2, "isvirtualorg", true);
        store("bos_user", 700, "isforbidden", true, "enable", "1");
        store("bos_user", 701, "isforbidden", false, "enable", "1");
        store("hrpi_person", 800, "name", "T");
        store("hrpi_employee", 801, "person", 800L, "businessstatus", "0");
        store("hrcs_dataperm", 900, "user", USER_ID, "entity", "hom_onbrdinfo", "field", "ajobscmorg", "org", 1L);
        Object[] ok = {"aadminorg_id", 1L, "ajobscmorg_id", 1L, "handler_id", 701L};
        // Row 0 passes every check; each later row changes one field to hit exactly one of them.
        List<HomCommonWrapper> rows = rows(r(ok), r(ok, "phone", "+86-13700000000"),
            r(ok, "certificatetype_id", 90L, "certificatenumber", "C7"), r(ok, "aadminorg_id", 2L),
            r(ok, "handler_id", 700L), r(ok, "teacher_id", 800L), r(ok, "ajobscmorg_id", 2L));
        IOnbrdCommonValidator v = validator();
        v.validIsInBlackList(rows);
        v.validPreOnbrd(rows);
        v.validateVirtuallyOrg(rows);
        v.validateDepartPerson(rows);
        v.validAjobScmOrgPermission(rows);
        assertErrs(rows, "", "候选人在黑名单中，命中：手机号码", "检测到有在途的预入职申请（单据编号：PB1），不可为同一人员重复发起。",
            "该组织为虚拟组织，请选择其他组织。", "入职跟踪人已离职，请修改入职跟踪人信息。", "该导师已离职",
            "No data permission on hom_onbrdinfo.ajobscmorg: org 2 is not permitted to the current user.");
    }

    @Test
    void staffUseIsCheckedForChangedWaitingBillsOnly() {
        Object[] bill = {"enrollstatus", "2", "aadminorg_id", 1L, "apositiontype", "1", "aposition_id", 12L};
        // Stored bill 130 holds position 10 but its incoming row has 12; stored bill 132 already
        // holds 12.
        store("hom_onbrdinfo", 130, r(bill, "candidate_id", 131L, "aposition_id", 10L));
        store("hom_onbrdinfo", 132, r(bill, "candidate_id", 133L));
        // Org 1 position 12 has a staff count of 1 and one use already.
        store("haos_staff", 140, "adminorg", 1L, "position", 12L, "staffcount", 1);
        store("haos_staffuse", 141, "adminorg", 1L, "position", 12L);
        // Only bill 130, whose position changes, is over staff; the unchanged bill and the row in
        // enroll status "1" pass.
        List<HomCommonWrapper> rows = rows(r(bill, "id", 130L, "candidate_id", 131L),
            r(bill, "id", 132L, "candidate_id", 133L), r(bill, "enrollstatus", "1", "candidate_id", 135L));
        validator().validateStaffUse(rows);
        assertErrs(rows, "Over staff: admin org 1 has 1 staff and 1 in use.", "", "");
    }
}
