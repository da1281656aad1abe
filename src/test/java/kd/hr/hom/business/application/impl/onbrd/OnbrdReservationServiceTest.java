/*
 * Checks the reservation service, which books an onboarding date and city for a bill and undoes
 * the booking. A booking changes the bill only while its enroll status is "2". It then records a
 * pre-enroll status, copies the date and city into both the pre-entry and the live fields, and may
 * complete the bill's appointment task. The bill helper seeds a bill, its task and the activity
 * record linking them; one test covers direct completion, the other the path where reservations
 * need confirming.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.StandInFormView;
import kd.bos.orm.EntityStore;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.domain.service.ServiceFactory;

class OnbrdReservationServiceTest extends HomTestSupport {

    private final IOnbrdReservationService service = ServiceFactory.getService(IOnbrdReservationService.class);
    private final StandInFormView view = new StandInFormView();

    /**
     * Seeds bill id with org 50, epoch effect date, city 60 and candidate 70; task taskId starts
     * at status "2"; activity record taskId+1 points back to the bill through "onbrd" and lists
     * the task under activity 1011.
     */
    private void bill(long id, String enrollStatus, long taskId) {
        store("hom_onbrdinfo", id, "enrollstatus", enrollStatus, "org", 50L, "effectdate", new Date(0),
                "onbrdtcity", 60L, "candidate", 70L);
        store("hom_activityins", taskId, "taskstatus", "2");
        // an appointment entry without its task comes first, and is skipped
        DynamicObject noTask = new DynamicObject(null);
        noTask.set("activity", 1011L);
        DynamicObject entry = new DynamicObject(null);
        entry.set("activity", 1011L);
        entry.set("activityins", taskId);
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(noTask);
        entries.add(entry);
        store("hom_activity", taskId + 1, "onbrd", id, "entryentity", entries);
    }

    @Test
    void reservationSavesDateAndCityAndCompletesTheAppointmentTask() {
        // Bill 1 is in enroll status "2", with task 2.
        bill(1, "2", 2);
        DynamicObject city = store("bd_admindivision", 9, "name", "Shenzhen");
        // Thirty days after the epoch, a date that differs from the bill's seeded epoch date.
        Date date = new Date(86_400_000L * 30);

        assertTrue(service.doReservation(view, 1L, date, city));

        DynamicObject saved = load("hom_onbrdinfo", 1);
        // No app parameter asks for reservation confirmation, so the pre-enroll status is "2" and
        // the task is completed below.
        assertEquals("2", saved.getString("preenrollstatus"));
        assertEquals(date, saved.getDate("preeneffectdate"));
        assertEquals(date, saved.getDate("effectdate"));
        // City 9 replaces the seeded city 60 in both the pre-entry and the live city fields.
        assertEquals(9L, saved.getLong("preenonbrdtcity_id"));
        assertEquals(9L, saved.getLong("onbrdtcity_id"));
        assertEquals("1", saved.getString("checkinstatus"));
        // The appointment task moves from "2" to "3"; the entry without a task does not stop this.
        assertEquals("3", load("hom_activityins", 2).getString("taskstatus"));
        assertTrue(view.getErrorNotifications().isEmpty());
        // The booking stores two messages.
        assertEquals(2, EntityStore.query("hrcs_message").length);

        // Bill 5 is in enroll status "3", so both booking and cancelling are refused, each adding
        // the same tip.
        bill(5, "3", 6);
        assertFalse(service.doReservation(view, 5L, date, city));
        assertFalse(service.cancelReservation(view, 5L));
        assertEquals(List.of("操作失败，入职状态已变更，请联系HR。", "操作失败，入职状态已变更，请联系HR。"),
                view.getErrorNotifications());
        // The refused booking leaves the pre-enroll status unset.
        assertNull(load("hom_onbrdinfo", 5).get("preenrollstatus"));
    }

    @Test
    void confirmNeededLeavesTaskOpenAndCancelClearsTheReservation() {
        bill(11, "2", 12);
        // Org 50's app parameter asks for reservation confirmation, which changes the outcome
        // below.
        store("hom_appparam", 14, "org", 50L, "reservationconfirm", Boolean.TRUE);

        assertTrue(service.doReservation(view, 11L, new Date(), store("bd_admindivision", 15)));
        // With confirmation needed, the pre-enroll status becomes "3" and the task stays open at
        // "2".
        assertEquals("3", load("hom_onbrdinfo", 11).getString("preenrollstatus"));
        assertEquals("2", load("hom_activityins", 12).getString("taskstatus"));

        // Cancelling resets the pre-enroll status to "1" and clears both dates; the city id reads
        // 0 once the city is cleared.
        assertTrue(service.cancelReservation(view, 11L));
        DynamicObject saved = load("hom_onbrdinfo", 11);
        assertEquals("1", saved.getString("preenrollstatus"));
        assertNull(saved.getDate("preeneffectdate"));
        assertNull(saved.getDate("effectdate"));
        assertEquals(0L, saved.getLong("onbrdtcity_id"));
    }
}
