/*
 * Checks the share service that, for an activity id and activity number, returns a success flag
 * and data holding the echoed id, a button list and the form to show. The buttons depend on the
 * page named by the number and on the stored records' statuses: enroll, approve and collect status
 * for approve and collect pages, and task status and finish date for the collaborate page. The
 * helpers flatten each answer to "btnkeys@showform" so each case is a single string compare.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdShareService;
import kd.hr.hom.business.domain.service.ServiceFactory;

class OnbrdShareServiceTest extends HomTestSupport {

    /**
     * Button key expected whenever only the close button is offered.
     */
    private static final String CLOSE = "bar_close";

    private final IOnbrdShareService service = ServiceFactory.getService(IOnbrdShareService.class);

    /**
     * Map.of refuses null values, so a null number leaves the activityNumber key out rather than
     * mapping it to null.
     */
    private Map<String, Object> call(String number, Object id) {
        return service.getButtonViewByActivityId(number == null ? Map.of("activityId", id)
                : Map.of("activityId", id, "activityNumber", number));
    }

    @SuppressWarnings("unchecked")
    private String buttons(String number, long id) {
        Map<String, Object> result = call(number, id);
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        assertEquals(true, result.get("success"));
        assertEquals(id, data.get("activityId"));
        return ((List<Map<String, String>>) data.get("buttons")).stream().map(b -> b.get("btnkey"))
                .collect(Collectors.joining(",")) + "@" + data.get("showform");
    }

    /**
     * Stores bill id+1 with the enroll status and collect record id pointing to it through
     * "onboard"; returns id so it can be passed inline.
     */
    private long collect(long id, String enrollStatus, String approveStatus, String collectStatus) {
        store("hom_onbrdinfo", id + 1, "enrollstatus", enrollStatus);
        store("hom_collect", id, "onboard", id + 1, "approvestatus", approveStatus, "collectstatus", collectStatus);
        return id;
    }

    @Test
    void approvePageGivesButtonsOfTheStoredActivityAndFailsWithoutIt() {
        // Enroll "2", approve "1", collect "1" on the approve page gives the three approval
        // buttons plus close.
        assertEquals("approvepass,approvereject,approvefail,bar_close@hom_onbrdapprove",
                buttons("hom_onbrdapprove", collect(20, "2", "1", "1")));

        // Id 99 has no record, so the call fails with the not-found message.
        Map<String, Object> missing = call("hom_onbrdapprove", 99L);
        assertEquals(false, missing.get("success"));
        assertEquals("入职活动在系统中不存在，可能已经被删除。", missing.get("message"));
        // A missing number is refused before any lookup, and a number naming a different page is
        // refused as not matching.
        assertEquals("activityId || activityNumber is null", call(null, 20L).get("message"));
        assertEquals("activityNumber is not match", call("hom_other", 20L).get("message"));
    }

    @Test
    void eachApproveStatusGivesItsButtons() {
        // Approve status "2" on the approve page returns the collect page's buttons and its form.
        assertEquals("submit,notice,bar_close@hom_onbrdcollect", buttons("hom_onbrdapprove", collect(30, "2", "2", "1")));
        for (String status : new String[] {"3", "4", "5"}) {
            // Each pass stores record 40 again with a new approve status; "3", "4" and "5" all
            // leave only close.
            assertEquals(CLOSE + "@hom_onbrdapprove", buttons("hom_onbrdapprove", collect(40, "2", status, "2")));
        }
        // Enroll status "3" or "4" leaves only close, and enroll status "1" gives no buttons at
        // all.
        assertEquals(CLOSE + "@hom_onbrdapprove", buttons("hom_onbrdapprove", collect(50, "3", "1", "2")));
        assertEquals(CLOSE + "@hom_onbrdapprove", buttons("hom_onbrdapprove", collect(52, "4", "1", "2")));
        assertEquals("@hom_onbrdapprove", buttons("hom_onbrdapprove", collect(54, "1", "1", "1")));
    }

    @Test
    void collectAndCollaborateButtonsFollowTheirStatus() {
        // On the collect page, collect status "1" with enroll "2" offers submit and notice;
        // collect status "2" or enroll status "3" leaves only close.
        assertEquals("submit,notice,bar_close@hom_onbrdcollect", buttons("hom_onbrdcollect", collect(60, "2", "1", "1")));
        assertEquals(CLOSE + "@hom_onbrdcollect", buttons("hom_onbrdcollect", collect(62, "2", "1", "2")));
        assertEquals(CLOSE + "@hom_onbrdcollect", buttons("hom_onbrdcollect", collect(64, "3", "1", "1")));

        store("hom_activityins", 71, "taskstatus", "2");
        // Handle 70 points at task 71 in status "2" and has no finish date, so commit and close
        // are offered.
        store("hom_activehandle", 70, "activityins", 71L);
        assertEquals("bar_commit,bar_close@hom_activehandle", buttons("hom_onbrdcollaborate", 70));
        // Once the handle has a finish date, only close remains.
        store("hom_activehandle", 70, "activityins", 71L, "finishdate", new Date());
        assertEquals(CLOSE + "@hom_activehandle", buttons("hom_onbrdcollaborate", 70));
        // Task status "3" or "4" also leaves only close.
        for (String status : new String[] {"3", "4"}) {
            store("hom_activityins", 73, "taskstatus", status);
            store("hom_activehandle", 72, "activityins", 73L);
            assertEquals(CLOSE + "@hom_activehandle", buttons("hom_onbrdcollaborate", 72));
        }
        // Task status "1" gives no buttons; store returns the saved record, so its id can be
        // chained.
        assertEquals("@hom_activehandle", buttons("hom_onbrdcollaborate", store("hom_activehandle", 74,
                "activityins", store("hom_activityins", 75, "taskstatus", "1").getLong("id")).getLong("id")));
        // A handle id with no record makes the call fail.
        assertEquals(false, call("hom_onbrdcollaborate", 99L).get("success"));
    }
}
