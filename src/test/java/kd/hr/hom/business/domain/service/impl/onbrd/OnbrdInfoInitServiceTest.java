/*
 * Runs the IOnbrdInfoInitService methods over hom_onbrdinfo rows, after each test has stored the
 * org, position, job, person and config rows they read, then checks what the methods fill in.
 * initFieldValue trims text, sets fixed status values, numbers the bills and links a bill to a
 * stored employee by certificate. initJobInfos fills job, scheme and level from a standard
 * position or a job. Other tests cover the org maps, code-rule numbers, change-action ids, the
 * sihc switch, and what syncInfoToHcf writes.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.common.entity.HomCommonWrapper;

class OnbrdInfoInitServiceTest extends HomTestSupport {

    private final IOnbrdInfoInitService service = ServiceFactory.getService(IOnbrdInfoInitService.class);

    /**
     * Builds an unsaved hom_onbrdinfo row. The varargs are name and value pairs, so an odd count
     * fails with an index out of bounds on the missing value.
     */
    private static DynamicObject bill(long id, Object... propertyValues) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_onbrdinfo"));
        bill.set("id", id);
        for (int i = 0; i < propertyValues.length; i += 2) {
            bill.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        return bill;
    }

    /**
     * Org 22 carries belongcompany 21 and hrbu 23, and org 24 carries neither. Job level 34 sits
     * at seq 2 of scheme 35 and is the only level there unless a test adds more.
     */
    private static void storeOrgs() {
        store("haos_adminorghr", 21, "number", "C21");
        store("haos_adminorghr", 23, "number", "BU23");
        store("haos_adminorghr", 22, "number", "ORG22", "belongcompany", 21L, "hrbu", 23L);
        store("haos_adminorghr", 24, "number", "ORG24");
        store("hbjm_joblevelhr", 34, "joblevelscm", 35L, "joblevelseq", 2);
    }

    @Test
    void initFieldValueFillsImportedBillsAndFlagsAFormerEmployeeWithAnotherName() {
        // Org 51 on the request context is expected to become the bill's org.
        RequestContext.get().setOrgId(51L);
        storeOrgs();
        store("hbpm_positionhr", 31, "org", 23L, "jobscm", 32L, "job", 33L, "highjoblevel", 34L);
        store("hrpi_person", 61, "name", "李四");
        store("hrpi_employee", 63, "person", 61L, "businessstatus", "0");
        store("hrpi_percre", 64, "person", 61L, "credentialstype", 62L, "number", "110101199003071233");
        store("hrpi_appremoverel", 66, "employee", 63L, "appdispatchnum", "D1");
        store("soecs_sysconfig", 65, "enablesihc", true);
        // Spaces around name and employeeno are expected to be trimmed. ajobscmorg 99 and jobclass
        // 98 are expected to be replaced from position 31, giving org 23 and no job class.
        DynamicObject bill = bill(41, "name", " 张三 ", "employeeno", " E001 ", "aadminorg", 22L, "apositiontype", "1",
            "aposition", 31L, "ajobscmorg", 99L, "jobclass", 98L);
        // This row has the same certificate as credential 64 of person 61, so it is linked to
        // employee 63 and, through dispatch number D1, to appremoverel 66. Its name differs from
        // the stored person's, which adds the only error.
        DynamicObject former = bill(42, "name", "张三", "certificatetype", 62L, "certificatenumber",
            "110101199003071233", "iscadre", true, "appdispatchnum", "D1");
        HomCommonWrapper formerWrapper = new HomCommonWrapper(former);

        service.initFieldValue(Arrays.asList(new HomCommonWrapper(bill), formerWrapper), "2");

        assertEquals("张三", bill.getLocaleString("name").getLocaleValue());
        assertEquals("E001", bill.getString("employeeno"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals(USER_ID, bill.getLong("creator"));
        assertEquals("1", bill.getString("datasource"));
        assertEquals("0", bill.getString("leadertype"));
        assertEquals("1", bill.getString("viewtype"));
        assertEquals("1", bill.getString("enrollstatus"));
        assertEquals("1", bill.getString("synchstatus"));
        assertEquals("1", bill.getString("processstatus"));
        // Company 21 and hrbu 23 come from org 22, and affiliateadminorg copies aadminorg.
        assertEquals(21L, bill.getLong("acompany.id"));
        assertEquals(51L, bill.getLong("org.id"));
        assertEquals(23L, bill.getLong("hrbu"));
        assertEquals(22L, bill.getLong("affiliateadminorg.id"));
        assertEquals(23L, bill.getLong("ajobscmorg.id"));
        assertEquals(33L, bill.getLong("ajob.id"));
        assertEquals(32L, bill.getLong("ajobscm.id"));
        // Position 31's highjoblevel 34 sets the level and its scheme 35.
        assertEquals(35L, bill.getLong("joblevelscm.id"));
        assertEquals(34L, bill.getLong("ajoblevel.id"));
        assertEquals(0L, bill.getLong("jobclass.id"));
        // Compared as sets, because the test does not fix which bill gets which of the two
        // numbers.
        assertEquals(new HashSet<>(Arrays.asList("HOM_ONBRDBILLBASE000001", "HOM_ONBRDBILLBASE000002")),
            new HashSet<>(Arrays.asList(bill.getString("billno"), former.getString("billno"))));

        assertEquals("2", former.getString("viewtype"));
        assertEquals(63L, former.getLong("personfield"));
        assertEquals(66L, former.getLong("appremoverel"));
        assertEquals(Collections.singletonList("通过该人员的证件号，系统识别为前员工，但姓名与系统适配结果不匹配，请核对其信息；"),
            Arrays.asList(formerWrapper.getErrorMsgs().toArray()));
    }

    @Test
    void jobInfoComesFromTheStandardPositionOrTheJob() {
        storeOrgs();
        // Grades 77 and 78 are in scheme 76, yet neither bill is expected to get a grade.
        store("hbjm_jobgradehr", 77, "jobgradescm", 76L, "jobgradeseq", 1);
        store("hbjm_jobgradehr", 78, "jobgradescm", 76L, "jobgradeseq", 2);
        store("hbpm_stposition", 71, "createorg", 72L, "jobscm", 73L, "job", 74L, "joblevelscm", 35L,
            "jobgradescm", 76L);
        store("hbjm_jobclass", 83, "number", "JC");
        store("hbjm_jobhr", 81, "jobclass", 83L, "createorg", 24L, "joblevelscm", 35L, "jobgradescm", 76L);
        // Type "0" takes org, job scheme, job and level scheme from standard position 71 and
        // clears jobclass 98. Type "2" takes them from job 81, whose createorg 24 becomes
        // ajobscmorg.
        DynamicObject std = bill(42, "apositiontype", "0", "stdposition", 71L, "jobclass", 98L);
        DynamicObject job = bill(43, "apositiontype", "2", "ajob", 81L);

        service.initJobInfos(Arrays.asList(new HomCommonWrapper(std), new HomCommonWrapper(job)), "3");

        assertEquals(72L, std.getLong("ajobscmorg.id"));
        assertEquals(73L, std.getLong("ajobscm.id"));
        assertEquals(74L, std.getLong("ajob.id"));
        assertEquals(76L, std.getLong("jobgradescm.id"));
        // Level 34 is the only level stored in scheme 35, so it is the expected level for both
        // bills.
        assertEquals(34L, std.getLong("ajoblevel.id"));
        assertEquals(0L, std.getLong("ajobgrade.id"));
        assertEquals(0L, std.getLong("jobclass.id"));
        assertEquals(83L, job.getLong("jobclass.id"));
        assertEquals(24L, job.getLong("ajobscmorg.id"));
        assertEquals(35L, job.getLong("joblevelscm.id"));
        assertEquals(34L, job.getLong("ajoblevel.id"));
        assertEquals(0L, job.getLong("ajobgrade.id"));
    }

    @Test
    void importClearsTheJobLevelsThatTheJobThenBringsAgain() {
        store("hbjm_joblevelhr", 5043, "joblevelscm", 5042L, "joblevelseq", 3);
        store("hbjm_joblevelhr", 5044, "joblevelscm", 5042L, "joblevelseq", 4);
        store("hbjm_joblevelhr", 9044, "joblevelscm", 9042L, "joblevelseq", 1);
        store("hbjm_jobhr", 5041, "joblevelscm", 5042L, "lowjoblevel", 5043L, "highjoblevel", 5044L);
        // The bill arrives with scheme 9042 and level 9044. With "2", the job's scheme 5042
        // replaces them, and the level stays empty even though the job offers 5043 to 5044.
        DynamicObject bill = bill(5040, "apositiontype", "2", "ajob", 5041L, "joblevelscm", 9042L, "ajoblevel", 9044L);

        service.initJobInfos(Collections.singletonList(new HomCommonWrapper(bill)), "2");

        assertEquals(5042L, bill.getLong("joblevelscm.id"));
        assertEquals(0L, bill.getLong("ajoblevel.id"));
    }

    @Test
    void orgMapsComeFromTheStoredAdminOrgs() {
        storeOrgs();
        DynamicObject[] bills = {bill(91, "aadminorg", 22L), bill(92, "aadminorg", 24L), bill(93)};

        // Bill 93 has no aadminorg, so it is left out of the hrbu map but kept with null in the
        // company map. Org 24 has neither value, which gives null for bill 92.
        Map<Long, Long> hrBu = service.getHRBuOrgMap(bills);
        Map<Long, Long> expected = new HashMap<>();
        expected.put(91L, 23L);
        expected.put(92L, null);
        assertEquals(expected, hrBu);
        // This variant keys the map by the org's number instead of the bill id.
        assertEquals(Collections.singletonMap("ORG22", 23L), service.getHRBuOrgMapNew(Arrays.asList(bills[0])));
        expected.put(91L, 21L);
        expected.put(93L, null);
        assertEquals(expected, service.getOrgAcompanyMap(bills));
    }

    @Test
    void numbersChangeActionAndSihcSettingFollowStoredRules() {
        // The expected numbers read as the upper-cased entity name followed by a six-digit counter
        // starting at 1. The plural call takes the entity from the row, and a count of 0 gives an
        // empty array.
        assertEquals("HOM_ONBRDBILLBASE000001", service.getNumberByCodeRule("hom_onbrdbillbase", "", null));
        assertArrayEquals(new String[] {"HOM_ONBRDINFO000001", "HOM_ONBRDINFO000002"},
            service.getNumberByCodeRules(bill(1), "", 2));
        assertEquals(0, service.getBatchNumberByCodeRule("hom_onbrdinfo", "", 0, null).length);

        DynamicObject onbrdType = store("hom_onbrdtype", 95, "number", "T1");
        assertEquals(0L, service.getChgactionIdByOnbrdType(onbrdType));
        // The config value is JSON mapping hom_onbrdtype ids to hpfs_chgaction ids as strings. 95
        // maps to the stored action 96, while 97 maps to 98, which is never stored, so it gives 0,
        // as do a missing config and a null type.
        store("hom_config", 94, "businesskey", "onbrdtype_relation_chgactionconfigid", "businessvalue",
            "{\"95\":\"96\",\"97\":\"98\"}");
        store("hpfs_chgaction", 96, "number", "A1");
        assertEquals(96L, service.getChgactionIdByOnbrdType(onbrdType));
        assertEquals(0L, service.getChgactionIdByOnbrdType(store("hom_onbrdtype", 97, "number", "T2")));
        assertEquals(0L, service.getChgactionIdByOnbrdType(null));

        // enableSihc is called through the implementation class, so the cast needs ServiceFactory
        // to return an OnbrdInfoInitService.
        OnbrdInfoInitService impl = (OnbrdInfoInitService) service;
        assertFalse(impl.enableSihc());
        store("soecs_sysconfig", 93, "enablesihc", true);
        assertTrue(impl.enableSihc());
    }

    @Test
    void syncInfoToHcfTakesGenderAndBirthdayFromTheIdCard() {
        store("hbss_nationality", 1004, "number", "CN");
        store("hbss_sex", 1005, "number", "M");
        store("hbss_sex", 1006, "number", "F");
        store("hbss_credentialstype", 1007, "number", "ID");
        store("hbss_credentialstype", 1008, "number", "PP");
        store("hcf_cancre", 102, "candidate", 101L, "iscurrentversion", "1", "ismajor", true, "number", "old");
        // The ID-type certificate 1007 is expected to give gender 1005, nationality 1004 and a
        // birthday of 1990-03-07. The passport bill is expected to get no gender.
        DynamicObject bill = bill(103, "candidate", 101L, "certificatetype", 1007L, "certificatenumber",
            "110101199003071233");
        DynamicObject passport = bill(104, "candidate", 105L, "certificatetype", 1008L, "certificatenumber", "E1");

        service.syncInfoToHcf(Arrays.asList(new HomCommonWrapper(bill), new HomCommonWrapper(passport)));

        assertEquals(1005L, bill.getLong("gender.id"));
        assertEquals(1004L, bill.getLong("nationality.id"));
        assertEquals(0L, passport.getLong("gender.id"));
        DynamicObject[] baseInfos = EntityStore.query("hcf_canbaseinfo");
        // Only candidate 101 gets a hcf_canbaseinfo row, and its current major certificate 102
        // takes the bill's number in place of "old".
        assertEquals(1, baseInfos.length);
        assertEquals(101L, baseInfos[0].getLong("candidate.id"));
        assertEquals("1990-03-07", new SimpleDateFormat("yyyy-MM-dd").format(baseInfos[0].getDate("birthday")));
        assertEquals("110101199003071233", load("hcf_cancre", 102).getString("number"));
    }
}
