/*
 * Checks three things against stored rows: the hom_preonbrdbill queries by id and by entry
 * certificate number, the matching of hom_onbrdinfo bills against hom_preonbrdentry rows, and
 * which bill statuses let an unsubmit through. Bills of status C are left out of both the
 * certificate lookup and the matching.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;

class PreOnBrdServiceTest extends HomTestSupport {

    IPreOnBrdService svc = ServiceFactory.getService(IPreOnBrdService.class);

    /**
     * Builds entry rows of the bill's entry entity, each holding one certificate number.
     */
    static DynamicObjectCollection entries(String... certificateNumbers) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (String number : certificateNumbers) {
            DynamicObject entry = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_preonbrdbill_entry"));
            entry.set("certificatenumber", number);
            rows.add(entry);
        }
        return rows;
    }

    static List<String> billnos(DynamicObject... bills) {
        // Sorted so that the check does not depend on query order. Stream.toList needs Java 16 or
        // later.
        return Arrays.stream(bills).map(b -> b.getString("billno")).sorted().toList();
    }

    @Test
    void storedBillsAreFoundByIdAndByCertificateOfOpenBills() {
        store("hom_preonbrdbill", 1, "billstatus", "B", "billno", "PB1", "entryentity", entries("C1", "C2"));
        store("hom_preonbrdbill", 2, "billstatus", "C", "billno", "PB2", "entryentity", entries("C3"));
        store("hom_preonbrdbill", 3, "billstatus", "G", "billno", "PB3", "entryentity", entries("C3"));
        assertEquals("PB1", svc.queryOne("billno", 1).getString("billno"));
        assertNull(svc.queryOne("billno", 9));
        assertEquals(List.of("PB1", "PB2"), billnos(svc.query("billno", List.of(1L, 2L))));
        // PB2 also carries C3 but has status C, so only PB1 (C2) and PB3 (C3) come back. An
        // unknown number gives an empty result.
        assertEquals(List.of("PB1", "PB3"), billnos(svc.queryByCerNos("billno", List.of("C2", "C3"))));
        assertEquals(List.of(), billnos(svc.queryByCerNos("billno", List.of("C9"))));
    }

    @Test
    void onboardingBillsMatchLinkedEntriesOfOpenBatchesByCertificateTypeAndNumber() {
        store("hom_preonbrdbill", 10, "billstatus", "B", "billno", "PB10");
        store("hom_preonbrdbill", 11, "billstatus", "C", "billno", "PB11");
        store("hom_preonbrdentry", 20, "onbrd_id", 30L, "prebatchonbrd_id", 10L, "certificatetype_id", 90L,
            "certificatenumber", "C1");
        store("hom_preonbrdentry", 21, "onbrd_id", 31L, "prebatchonbrd_id", 11L, "certificatetype_id", 90L,
            "certificatenumber", "C2");
        store("hom_preonbrdentry", 22, "prebatchonbrd_id", 10L, "certificatetype_id", 90L, "certificatenumber", "C3");
        List<DynamicObject> bills = new ArrayList<>();
        // Only the first bill, type 90 with C1, matches entry 20 of batch 10, which has status B.
        // The others differ in type, hit batch 11 of status C, hit entry 22 that has no onbrd_id,
        // or have no number.
        for (Object[] certificate : new Object[][] {{90L, "C1"}, {91L, "C1"}, {90L, "C2"}, {90L, "C3"}, {90L, null}}) {
            DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("hom_onbrdinfo"));
            bill.set("certificatetype_id", certificate[0]);
            bill.set("certificatenumber", certificate[1]);
            bills.add(bill);
        }
        Table<Integer, String, DynamicObject> hits = svc.validatePreOnbrd(bills.toArray(new DynamicObject[0]));
        assertEquals(1, hits.size());
        // The single hit sits under row key 1 and column certificatenumber, and it is entry 20.
        assertEquals(20L, hits.get(1, "certificatenumber").getLong("id"));
    }

    @Test
    void unSubmitIsCancelledUnlessSubmittedOrApproving() {
        Map<String, String> shown = new TreeMap<>();
        for (String status : new String[] {"A", "B", "C", "D", "G"}) {
            AbstractFormPlugin plugin = new AbstractFormPlugin() { };
            StandInFormView view = new StandInFormView();
            plugin.setView(view);
            BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
            svc.beforeValidateUnSubmit(plugin, args, status);
            // Records the cancel flag followed by any error notifications, so an allowed status
            // reads "false".
            shown.put(status, args.isCancel() + String.join("", view.getErrorNotifications()));
        }
        // The leading true is the recorded cancel flag, and %s takes the status label. A, C and D
        // are refused, while B and G pass.
        String tip = "true只能撤销单据状态为“已提交”“审批中”的单据，当前单据状态为“%s”。";
        assertEquals(Map.of("A", String.format(tip, "暂存"), "B", "false", "C", String.format(tip, "已审核"),
            "D", String.format(tip, "待重新提交"), "G", "false"), shown);
    }
}
