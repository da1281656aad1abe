/*
 * Checks HomPersonFilePublisher.publish against the in-memory store and message queue of
 * HomTestSupport. A bill whose change action has isnewchgaction false gets one JSON message on the
 * queue and moves to synchstatus "2". A bill with a new-style action is changed at once: it gets
 * synchstatus "3" and an hrpi_employee row, and no message. Each bill, sent or not, must end with
 * exactly one hom_integratelog row. When the queue is down, every bill is marked "4" and its log
 * keeps the unsent text with sendstatus "-1".
 */
package kd.hr.hom.business.application.impl.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.HomTestSupport;

class HomPersonFilePublisherTest extends HomTestSupport {

    /**
     * The queue the publisher writes to in the "hr" region; MQFactory.published reads back what
     * was sent to it.
     */
    private static final String QUEUE = "hpfs_perchg_queue_onbrd";

    /**
     * Stores a bill with the fields every case needs (synchstatus "1", candidate 3001), then
     * applies the extra pairs. A pair in more overrides a default, as synchstatus "3" does for
     * bill 306.
     */
    private static DynamicObject bill(long id, long chgActionId, Object... more) {
        store("hom_onbrdinfo", id, "billno", "B" + id, "affaction", chgActionId, "employeeno", "E" + id,
            "name", "N" + id, "candidate", 3001L, "synchstatus", "1");
        DynamicObject bill = load("hom_onbrdinfo", id);
        for (int i = 0; i < more.length; i += 2) {
            bill.set((String) more[i], more[i + 1]);
        }
        return EntityStore.save("hom_onbrdinfo", bill);
    }

    /**
     * Returns the one integrate log of the bill and fails if there is none or more than one. This
     * is how the tests show that an existing log row is reused rather than a second one added.
     */
    private static DynamicObject log(long billId) {
        DynamicObject[] logs = EntityStore.query("hom_integratelog", new QFilter("onbrd", "=", billId));
        assertEquals(1, logs.length);
        return logs[0];
    }

    @Test
    void oneMessagePerOldStyleBillAndNewStyleBillsChangeAtOnce() {
        store("hpfs_chgaction", 302, "isnewchgaction", false);
        store("hpfs_chgaction", 312, "isnewchgaction", true);
        store("hcf_candidate", 3001, "number", "C1");
        store("hcf_canbaseinfo", 3002, "candidate", 3001L);
        store("hbjm_joblevelhr", 303, "number", "L1");
        store("haos_adminorghr", 305, "number", "O1");
        store("hbpm_positionhr", 304, "org", 305L);
        // Bill 301 has isprobation false with probationtime 6, and position 304 in org 305. After
        // publishing, the stored probationtime is 0 and ajobscmorg holds 305.
        DynamicObject old = bill(301, 302, "isprobation", false, "probationtime", 6, "ajoblevel", 303L,
            "apositiontype", "1", "aposition", 304L);
        DynamicObject done = bill(306, 302, "synchstatus", "3");

        // Bill 311 sits between the two old-style bills, but only old-style bills produce
        // messages, so 301 comes first and 306 second. Bill 306 is published even though its
        // synchstatus is already "3".
        HomPersonFilePublisher.publish(USER_ID, Arrays.asList(old, bill(311, 312), done));

        List<Object> messages = MQFactory.published("hr", QUEUE);
        assertEquals(2, messages.size());
        JSONObject message = JSON.parseObject((String) messages.get(0));
        assertEquals(301L, message.getLongValue("billId"));
        assertEquals("B301", message.getString("billNo"));
        assertEquals(302L, message.getLongValue("chgActionId"));
        assertEquals(USER_ID, message.getLongValue("userId"));
        assertEquals("hom_perchg_result_queue", message.getString("resultQueueName"));
        assertEquals(306L, JSON.parseObject((String) messages.get(1)).getLongValue("billId"));

        DynamicObject stored = load("hom_onbrdinfo", 301);
        assertEquals("2", stored.getString("synchstatus"));
        assertEquals(0, stored.getInt("probationtime"));
        assertEquals(305L, stored.getLong("ajobscmorg.id"));
        assertEquals("3", load("hom_onbrdinfo", 306).getString("synchstatus"));
        DynamicObject changed = load("hom_onbrdinfo", 311);
        assertEquals("3", changed.getString("synchstatus"));
        assertEquals("E311", load("hrpi_employee", changed.getLong("ba_e_tid")).getString("empnumber"));
        for (long billId : new long[] {301, 306, 311}) {
            assertEquals("1", log(billId).getString("sendstatus"));
        }
        // The log keeps the exact message text that was put on the queue.
        assertEquals(messages.get(0), log(301).getString("sendtext_tag"));
    }

    @Test
    void aFailedSendMarksTheBillFailedAndLogsIt() {
        store("hpfs_chgaction", 322, "isnewchgaction", false);
        // Bill 321 already has a log row (id 323) with sendstatus "1". The last assertion shows
        // the failed send updates that row instead of adding one.
        store("hom_integratelog", 323, "onbrd", 321L, "integratespot", "1", "sendstatus", "1");
        // With the queue down nothing is published, yet every bill still gets a log row.
        MQFactory.setQueueDown("hr", QUEUE, true);

        HomPersonFilePublisher.publish(USER_ID, Arrays.asList(bill(321, 322), bill(324, 322)));

        assertTrue(MQFactory.published("hr", QUEUE).isEmpty());
        for (long billId : new long[] {321, 324}) {
            assertEquals("4", load("hom_onbrdinfo", billId).getString("synchstatus"));
            DynamicObject log = log(billId);
            assertEquals("-1", log.getString("sendstatus"));
            assertEquals(billId, JSON.parseObject(log.getString("sendtext_tag")).getLongValue("billId"));
        }
        assertEquals(323L, log(321).getLong("id"));
    }
}
