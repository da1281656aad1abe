/*
 * Checks how refreshOnbrdCondition decides each bill's iseligibleonboard and saves it back on the
 * bill. The inputs are the bill's activity overview (hom_activity), the task status of each
 * activity instance and the bill's hom_collect row. The bill helper builds all of this in one
 * call. The other tests read tasks back by activity number or id, and check that an enrolled bill
 * is refused with a tip.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.enums.ActivityNumberEnum;

class OnbrdConditionTest extends HomTestSupport {

    /**
     * Activity ids used in the overview entries. The tests look up CHECKIN's tasks by the number
     * "checkininfo" and COLLECT's by "infocollection", which are the enum names that bill stores
     * in lower case.
     */
    private static final long APPOINT = 1011L, COLLECT = 1012L, AUDIT = 1013L, ACCEPT = 1014L, CHECKIN = 1015L;

    private final IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();

    /** Stores the activities, a bill and its activity overview; pairs = activity id, task status ("" = no task). */
    private static void bill(long id, String preEnroll, Object... pairs) {
        // Each enum constant becomes a hom_actbase row whose number is its lower-case name, so
        // lookups by number resolve through these rows.
        for (ActivityNumberEnum a : ActivityNumberEnum.values()) {
            store("hom_actbase", a.getId(), "number", a.name().toLowerCase());
        }
        store("hom_onbrdinfo", id, "preenrollstatus", preEnroll, "iseligibleonboard", Boolean.FALSE);
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (int i = 0; i < pairs.length; i += 2) {
            DynamicObject entry = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_activity.entry"));
            entry.set("activity", pairs[i]);
            if (!"".equals(pairs[i + 1])) {
                // An instance id is the bill id * 10 + the pair index. For bill 30, the second
                // pair (i = 2) gets 301 and the third gets 302, and the tests read these ids back.
                long insId = id * 10 + i / 2;
                store("hom_activityins", insId, "taskstatus", pairs[i + 1]);
                entry.set("activityins", insId);
            }
            entries.add(entry);
        }
        // The overview id is the bill id + 5000 and the collect row id is the bill id + 6000, so
        // rows of different bills never share an id.
        store("hom_activity", id + 5000, "onbrd", id, "entryentity", entries);
    }

    private static void collect(long onbrd, String collect, String approve, String accept) {
        store("hom_collect", onbrd + 6000, "onboard", onbrd, "collectstatus", collect, "approvestatus", approve,
                "acceptstatus", accept);
    }

    @Test
    void refreshComputesAndSavesEligibility() {
        // Bills 10 and 11 differ only in collectstatus, "2" against "1", and only bill 10 comes
        // out eligible. Bill 12 has no overview and preenrollstatus "1", and comes out eligible.
        bill(10, "2", APPOINT, "3", COLLECT, "2", CHECKIN, "2");
        store("hom_collect", 6010, "onboard", 10L, "collectstatus", "2");
        bill(11, "2", APPOINT, "3", COLLECT, "2", CHECKIN, "2");
        store("hom_collect", 6011, "onboard", 11L, "collectstatus", "1");
        store("hom_onbrdinfo", 12, "preenrollstatus", "1", "iseligibleonboard", Boolean.FALSE);

        Map<Long, Boolean> result = service.refreshOnbrdCondition(new Long[] {10L, 11L, 12L});

        assertEquals(Map.of(10L, true, 11L, false, 12L, true), result);
        assertTrue(load("hom_onbrdinfo", 10).getBoolean("iseligibleonboard"));
        assertFalse(load("hom_onbrdinfo", 11).getBoolean("iseligibleonboard"));
        assertTrue(load("hom_onbrdinfo", 12).getBoolean("iseligibleonboard"));
        // An empty id array gives an empty map.
        assertTrue(service.refreshOnbrdCondition(new Long[0]).isEmpty());
    }

    @Test
    void eachActivityRuleDecidesEligibility() {
        // Bills 20 and 21 differ only in preenrollstatus; bill 22 differs from 20 only in the
        // appointment task status, "1".
        bill(20, "1", APPOINT, "2", CHECKIN, "2");
        bill(21, "2", APPOINT, "2", CHECKIN, "2");
        bill(22, "1", APPOINT, "1", CHECKIN, "2");
        bill(23, "1", AUDIT, "2", CHECKIN, "2");
        collect(23, "1", "2", "");
        // Bills 23 and 24 differ only in the audit task status and the approvestatus of their
        // collect row, "2" against "3".
        bill(24, "1", AUDIT, "3", CHECKIN, "2");
        collect(24, "1", "3", "");
        bill(25, "1", ACCEPT, "2", CHECKIN, "2");
        bill(26, "1", ACCEPT, "2", CHECKIN, "2");
        collect(26, "1", "", "1");
        // Bill 27 has no task for either activity, so no check-in task has started.
        bill(27, "1", COLLECT, "", CHECKIN, "");
        bill(28, "1", CHECKIN, "2", COLLECT, "2");

        Map<Long, Boolean> result = service.refreshOnbrdCondition(new Long[] {20L, 21L, 22L, 23L, 24L, 25L, 26L, 27L, 28L});

        // appointment needs a reservation unless its task awaits assignment; audit needs a pass; acceptance needs
        // its status; no started check-in task -> not eligible; tasks after check-in are not looked at
        assertEquals(Map.of(20L, false, 21L, true, 22L, true, 23L, false, 24L, true, 25L, false, 26L, true,
                27L, false, 28L, true), result);
    }

    @Test
    void activityTasksFoundByNumberAndById() {
        // Of the two COLLECT entries only the second has a task, and lookups return that task
        // (301) and skip the entry with none.
        bill(30, "1", COLLECT, "", COLLECT, "3", CHECKIN, "2");
        bill(31, "1", CHECKIN, "1");
        List<Long> ids = List.of(30L, 31L);

        Map<Long, DynamicObject> byNumber = service.getActivityInsInfoMap(ids, "infocollection");
        // Bill 31 has no collection entry, so it is missing from the map rather than mapped to
        // null.
        assertEquals(Set.of(30L), byNumber.keySet());
        assertEquals(301L, byNumber.get(30L).getLong("id"));
        // The activity can be passed as its id or as its number.
        assertEquals(302L, service.getActivityInsInfoMap(ids, CHECKIN).get(30L).getLong("id"));
        assertEquals(Map.of(30L, "2", 31L, "1"), service.getActTaskStatusMap(ids, CHECKIN));
        assertEquals(Map.of(30L, "3"), service.getActTaskStatusMap(ids, "infocollection"));
        assertEquals("3", service.getActTaskStatus(30L, COLLECT));
        assertEquals("1", service.getActTaskStatus(31L, "checkininfo"));
        assertNull(service.getActTaskStatus(31L, "infocollection"));
    }

    @Test
    void enrolledBillIsRefusedWithTip() {
        store("hom_onbrdinfo", 40, "enrollstatus", "3", "name", "Ann");
        store("hom_onbrdinfo", 41, "enrollstatus", "2");
        StandInFormView view = new StandInFormView();

        // A bill with enroll status "2" passes with no error; one with status "3" is refused with
        // a single error on the view.
        assertFalse(service.isEnrolledWithTip(view, 41L));
        assertTrue(view.getErrorNotifications().isEmpty());
        assertTrue(service.isEnrolledWithTip(view, 40L));
        assertEquals(List.of("不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。"), view.getErrorNotifications());
        assertEquals("Ann", service.getOnBrdDyo(40L, "name").getString("name"));
        // A bill that is not stored gives null.
        assertNull(service.getOnBrdDyo(42L, "name"));
    }
}
