/*
 * Fills the entity store with a small set of onboarding rows, then calls three onboarding services
 * through ServiceFactory and prints what each one returns. Calls run in a fixed order: the rows
 * are written first, then the current user is set, and then the services are called. The services
 * cover the duplicate checks, a reservation on Anna's bill, the share-page button lookup, and a
 * lock on Anna's bill taken by two users in turn. The reservation and lock steps read the rows
 * that the earlier steps wrote. The lock step also relies on which user id is current when each
 * call is made.
 */
package kd.hr.hom.example;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.StandInFormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.application.onbrd.IOnbrdShareService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.ActivityNumberEnum;

/**
 * Plays the Cosmic platform for the onboarding module: stores a few onboarding bills and the rows they refer to in
 * the stand-in's entity store, signs a user in, and calls services through ServiceFactory as a plug-in would,
 * printing what the module computed.
 */
public class OnboardingExample {

    /**
     * Every row id used in this class is distinct, across all entities as well as within one. This
     * matters because the reservation step looks up the city by id alone.
     */
    private static final long ORG = 10L, CERT_TYPE = 30L, SHANGHAI = 40L;
    private static final long ANNA = 21L, BEN = 22L;
    private static final long BILL_ANNA = 101L, BILL_BEN = 102L;
    private static final long APPOINTMENT_TASK = 201L, COLLECT = 301L;

    public static void main(String[] args) throws Exception {
        // The platform's log (java.util.logging here) is switched off, so that only the results below show.
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.OFF);
        // One formatter is used both to parse the input dates and to print the stored effect date
        // back, so the printed date has the same form as the input.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        // Base data and two onboarding bills: Anna waits for onboarding ("2"), Ben has already joined ("3").
        store("bos_org", ORG, "name", "Head office");
        // These base rows exist so that the bills' "certificatetype", "candidate", "org" and
        // reservation-city references point at stored rows.
        store("hbss_credentialstype", CERT_TYPE, "name", "ID card");
        store("bd_admindivision", SHANGHAI, "name", "Shanghai");
        store("hcf_candidate", ANNA, "number", "CAN-0001", "name", "Anna");
        store("hcf_candidate", BEN, "number", "CAN-0002", "name", "Ben");
        // Anna's bill starts with effect date 2026-09-01, so the print after the reservation shows
        // whether it moved to 2026-09-15.
        store("hom_onbrdinfo", BILL_ANNA, "billno", "ONB-0001", "name", "Anna", "candidate", ANNA, "org", ORG,
                "enrollstatus", "2", "preenrollstatus", "1", "certificatetype", CERT_TYPE,
                "certificatenumber", "110101199001011234", "effectdate", day.parse("2026-09-01"));
        // Ben's bill has the same certificate type as Anna's but no preenrollstatus or effectdate.
        // Its only other difference is enrollstatus "3" against Anna's "2".
        store("hom_onbrdinfo", BILL_BEN, "billno", "ONB-0002", "name", "Ben", "candidate", BEN, "org", ORG,
                "enrollstatus", "3", "certificatetype", CERT_TYPE, "certificatenumber", "110101199202022345");
        // The org's app parameter: reservations need no candidate confirmation.
        store("hom_appparam", 401L, "org", ORG, "reservationconfirm", Boolean.FALSE);
        // Anna's activities: the appointment task is in progress ("2"); her information collection waits for submit.
        store("hom_activityins", APPOINTMENT_TASK, "taskstatus", "2");
        // The entry row links the APPOINTMENT activity to task instance 201, which the reservation
        // print reads back as the task status.
        DynamicObject entry = new DynamicObject(new DynamicObjectType("entryentity"));
        entry.set("activity", ActivityNumberEnum.APPOINTMENT.getId());
        entry.set("activityins", APPOINTMENT_TASK);
        // The overview row is built with row() rather than store(), because store() saves at once
        // and the entry must be added before saving.
        DynamicObject overview = row("hom_activity", 202L, "onbrd", BILL_ANNA);
        overview.getDynamicObjectCollection("entryentity").add(entry);
        EntityStore.save("hom_activity", overview);
        // This collect row has id 301, which the share-page lookup later passes as "activityId".
        store("hom_collect", COLLECT, "onboard", BILL_ANNA, "collectstatus", "1");

        // The user is set before the first service call. User 7 is then the one who takes the
        // first lock.
        RequestContext.get().setCurrUserId(7L);
        IOnbrdCommonAppService common = ServiceFactory.getService(IOnbrdCommonAppService.class);

        System.out.println("== duplicate checks");
        // CAN-0001 is stored on Anna's candidate row, while CAN-0009 is on no row, so the two
        // calls differ only in that respect.
        System.out.println("candidate number CAN-0001 already on a bill: "
                + common.validateDuplicateWithCandidateNum("CAN-0001"));
        System.out.println("candidate number CAN-0009 already on a bill: "
                + common.validateDuplicateWithCandidateNum("CAN-0009"));
        // Both certificate checks use the same type, so the only differences between them are the
        // number and the status of the bill that holds it.
        System.out.println("certificate 110101199001011234 on an open bill: "
                + common.validateDuplicateWithCertificate(CERT_TYPE, "110101199001011234"));
        System.out.println("certificate 110101199202022345 on an open bill (Ben has joined): "
                + common.validateDuplicateWithCertificate(CERT_TYPE, "110101199202022345"));

        System.out.println("== reservation");
        IOnbrdReservationService reservation = ServiceFactory.getService(IOnbrdReservationService.class);
        StandInFormView view = new StandInFormView();
        // The city is passed as the stored row with id 40, not as a bare id.
        boolean reserved = reservation.doReservation(view, BILL_ANNA, day.parse("2026-09-15"),
                EntityStore.findById(SHANGHAI));
        // The bill is reloaded from the store, so the print shows what the reservation service
        // wrote rather than the objects built above.
        DynamicObject anna = load("hom_onbrdinfo", BILL_ANNA);
        System.out.println("Anna reserves 2026-09-15 in Shanghai: " + reserved + "; bill now preenrollstatus="
                + anna.getString("preenrollstatus") + " effectdate=" + day.format(anna.getDate("effectdate"))
                + " onbrdtcity=" + anna.getString("onbrdtcity.name") + " checkinstatus="
                + anna.getString("checkinstatus") + "; appointment task status="
                + load("hom_activityins", APPOINTMENT_TASK).getString("taskstatus") + "; messages to the candidate="
                + EntityStore.query("hrcs_message").length);
        // Ben gets his own view, so the error notifications printed here come only from his call.
        StandInFormView benView = new StandInFormView();
        System.out.println("Ben reserves (already joined): "
                + reservation.doReservation(benView, BILL_BEN, day.parse("2026-09-15"), EntityStore.findById(SHANGHAI))
                + " " + benView.getErrorNotifications());

        System.out.println("== share-page buttons");
        IOnbrdShareService share = ServiceFactory.getService(IOnbrdShareService.class);
        System.out.println("collect activity " + COLLECT + ": " + share.getButtonViewByActivityId(
                Map.of("activityId", COLLECT, "activityNumber", "hom_onbrdcollect")));
        // Id 999 matches no stored row, so this call shows the result when no activity is found.
        System.out.println("collect activity 999 (not stored): " + share.getButtonViewByActivityId(
                Map.of("activityId", 999L, "activityNumber", "hom_onbrdcollect")));
        // This map carries only "activityId", so the call runs without an activity number.
        Map<String, Object> noNumber = new HashMap<>();
        noNumber.put("activityId", COLLECT);
        System.out.println("no activity number: " + share.getButtonViewByActivityId(noNumber));

        System.out.println("== lock on Anna's bill, wanted by two users");
        // There is one view per user, so the tips printed for user 8 come only from that user's
        // attempt.
        StandInFormView firstView = new StandInFormView();
        StandInFormView secondView = new StandInFormView();
        System.out.println("user 7 locks it: "
                + common.tryRequireLockWithOnbrdBill(BILL_ANNA, firstView, "hom_onbrdinfo"));
        // The current user is switched before the second lock attempt, so it runs as a different
        // user on the same bill.
        RequestContext.get().setCurrUserId(8L);
        System.out.println("user 8 locks it: "
                + common.tryRequireLockWithOnbrdBill(BILL_ANNA, secondView, "hom_onbrdinfo") + " "
                + secondView.getTipNotifications());
        // The user is switched back to 7 before the release, because the release call takes no
        // view and no user id.
        RequestContext.get().setCurrUserId(7L);
        System.out.println("user 7 releases it: " + common.releaseLockWithOnbrdBill(BILL_ANNA, "hom_onbrdinfo"));
        // The second view is reused here, so any tips from user 8's first attempt are still held
        // in it, but they are not printed again.
        RequestContext.get().setCurrUserId(8L);
        System.out.println("user 8 locks it again: "
                + common.tryRequireLockWithOnbrdBill(BILL_ANNA, secondView, "hom_onbrdinfo"));
    }

    /**
     * Builds a row of the entity's metadata type, sets "id", and then reads the remaining
     * arguments as key/value pairs. For example, row("x", 1, "name", "A") sets id=1 and name=A. An
     * odd number of arguments makes propertyValues[i + 1] throw, and a key that is not a String
     * throws ClassCastException.
     */
    private static DynamicObject row(String entity, long id, Object... propertyValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        for (int i = 0; i < propertyValues.length; i += 2) {
            row.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        return row;
    }

    /**
     * Builds and saves a row in one step. It suits rows that need no child entries added before
     * saving.
     */
    private static void store(String entity, long id, Object... propertyValues) {
        EntityStore.save(entity, row(entity, id, propertyValues));
    }

    private static DynamicObject load(String entity, long id) {
        // Expects exactly the row with that id to exist, because an empty result array makes [0]
        // throw.
        return EntityStore.query(entity, new QFilter("id", "=", id))[0];
    }
}
