/*
 * Checks saveHPFSEffectMessage on batches of stored onboarding bills. A successful bill gets a
 * person, an employee and related person-file rows, its synchstatus moves from "2" to "3", and the
 * new ids are written back. A failing bill is set to "4" without stopping the others and keeps no
 * person row. A re-hire discards the old file through a new event, and an unknown change action
 * refuses the whole call.
 */
package kd.hr.hom.business.domain.service.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hom.HomTestSupport;
import kd.sdk.hr.hom.business.onbrd.INewPerChgBizParam;

class HomHPFSTemplatePropertyHandlerTest extends HomTestSupport {

    /**
     * Fixed dates, so the service-length dates can be compared exactly.
     */
    private static final Date EFFECT = new GregorianCalendar(2026, 0, 5).getTime();
    private static final Date BEGIN = new GregorianCalendar(2015, 6, 1).getTime();

    /** A stored bill of change action 202 for candidate id + 1 (with its base info), and that candidate. */
    static DynamicObject storeBill(long id, String employeeNo, Object... more) {
        // Change action 202 is stored again on each call. A later affaction pair in more replaces
        // it, which the unknown-action test relies on.
        store("hpfs_chgaction", 202, "number", "ONBRD", "isnewchgaction", true);
        // The candidate and its base info take ids id + 1 and id + 2, so bill ids are spaced apart
        // to keep these from colliding.
        store("hcf_candidate", id + 1, "number", "C" + id);
        store("hcf_canbaseinfo", id + 2, "candidate", id + 1, "beginservicedate", BEGIN);
        Object[] values = {"billno", "B" + id, "effectdate", EFFECT, "affaction", 202L, "name", "王五" + id,
            "employeeno", employeeNo, "candidate", id + 1, "viewtype", "1", "synchstatus", "2"};
        Object[] all = Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        return store("hom_onbrdinfo", id, all);
    }

    private static DynamicObject[] bills(long... ids) {
        DynamicObject[] bills = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            bills[i] = load("hom_onbrdinfo", ids[i]);
        }
        return bills;
    }

    private static DynamicObject[] rows(String entity, String property, Object value) {
        return EntityStore.query(entity, new QFilter(property, "=", value));
    }

    @Test
    void personChangeRunsInThePersonFileAndADuplicateEmployeeNumberFailsItsBill() {
        store("hbjm_joblevelhr", 207, "number", "L1");
        store("hrpi_person", 208, "name", "Teacher");
        storeBill(201, "E100", "isprobation", true, "probationtime", 3, "ajoblevel", 207L, "teacher", 208L);
        store("hrpi_employee", 230, "empnumber", "E900", "businessstatus", "1");
        storeBill(221, "E900");

        // Bill 221 repeats employee number E900 of stored employee 230, so it fails while bill 201
        // in the same call succeeds.
        HomHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(bills(201, 221));

        DynamicObject bill = load("hom_onbrdinfo", 201);
        // ba_p_tid and ba_e_tid carry the new person and employee ids back onto the bill.
        long personId = bill.getLong("ba_p_tid");
        assertEquals("3", bill.getString("synchstatus"));
        assertEquals("王五201", load("hrpi_person", personId).getString("name"));
        DynamicObject employee = load("hrpi_employee", bill.getLong("ba_e_tid"));
        assertEquals("E100", employee.getString("empnumber"));
        assertEquals(personId, employee.getLong("person"));
        assertEquals(USER_ID, rows("hpfs_chgrecord", "billid", 201L)[0].getLong("chargeperson"));
        assertEquals(3, rows("hrpi_trialperiod", "person", personId)[0].getInt("probation"));
        assertEquals(208L, rows("hrpi_emptutor", "person", personId)[0].getLong("tutor"));
        assertEquals(207L, rows("hrpi_empjobrel", "person", personId)[0].getLong("joblevel"));
        DynamicObject serviceLength = rows("hrpi_perserlen", "person", personId)[0];
        // Join-work time comes from the candidate's begin-service date, and first-join date from
        // the bill's effect date.
        assertEquals(BEGIN, serviceLength.getDate("joinworktime"));
        assertEquals(EFFECT, serviceLength.getDate("firstjoincomdate"));

        DynamicObject failed = load("hom_onbrdinfo", 221);
        assertEquals("4", failed.getString("synchstatus"));
        // Nothing of the failed bill is kept: there is no person under its id, and E900 still
        // matches only the original employee.
        assertEquals(0, rows("hrpi_person", "id", failed.getLong("ba_p_tid")).length);
        assertEquals(1, rows("hrpi_employee", "empnumber", "E900").length);
    }

    @Test
    void reHireDiscardsTheOldFileAndTheFinalSaveKeepsTheResult() {
        store("hrpi_employee", 242, "person", 243L, "empnumber", "E7", "businessstatus", "0");
        store("hspm_ermanfile", 244, "person", 243L, "iscurrentversion", "1");
        // viewtype "2" with personfield set to employee 242 makes this a re-hire of person 243,
        // whose current file is 244.
        storeBill(241, "E8", "viewtype", "2", "personfield", 242L);

        HomHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(bills(241));

        DynamicObject bill = load("hom_onbrdinfo", 241);
        assertEquals("3", bill.getString("synchstatus"));
        assertEquals(243L, bill.getLong("bb_p_tid"));
        // The discard event id is written to both the bill and the old file, which is set to
        // status "2". The event row points back to file 244.
        long eventId = bill.getLong("discardevent");
        DynamicObject oldFile = load("hspm_ermanfile", 244);
        assertEquals("2", oldFile.getString("businessstatus"));
        assertEquals(eventId, oldFile.getLong("discardevent"));
        assertEquals(244L, load("hrpi_event", eventId).getLong("ermanfile"));
    }

    @Test
    void aChangeThatFailsBeforeItsResultFailsItsBill() {
        storeBill(271, "E2");
        HRPlugInProxyFactory.register("kd.sdk.hr.hom.business.onbrd.INewPerChgBizParam",
            (INewPerChgBizParam) (bills, changes) -> changes.values().forEach(change -> change.getDepempList().clear()));

        HomHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(bills(271));

        assertEquals("4", load("hom_onbrdinfo", 271).getString("synchstatus"));
    }

    @Test
    void aBillOfAnUnknownChangeActionIsRefused() {
        storeBill(261, "E1", "affaction", 262L);
        KDBizException e = assertThrows(KDBizException.class,
            () -> HomHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(bills(261)));
        // The message names the missing action id and the bill number.
        assertEquals("Change action 262 of bill B261 is not stored.", e.getMessage());
    }
}
