/*
 * Checks the onboarding common app service on two paths: permission checks for the current user on
 * the hom_onbrdinfo form, and mobile login settings chosen per bill by rule-engine results. For
 * login, each bill's org number leads to a rule result for a scene, and that result leads to a
 * login config. The config's number, the account id and the bill's candidate id then make up the
 * login URL. Each test seeds its own records through the inherited store helper before calling the
 * service.
 */
package kd.hr.hom.business.application.impl.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.StandInFormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

class OnbrdPermissionLoginTest extends HomTestSupport {

    /**
     * Used both as the form whose permissions are checked and as the entity the onboarding bills
     * are stored in.
     */
    private static final String BILL = "hom_onbrdinfo";

    private final IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();

    @Test
    void grantedUserPassesAndOtherIsRefusedWithTip() {
        // checkPermissionByNum finds item 4715 by this number, and the refusal tip uses this name.
        store("perm_permitem", 4715, "number", "hom_modify", "name", "修改");
        PermissionServiceHelper.grant(USER_ID, "hom", BILL, "4715");
        // Item 4716 is granted only under app hsas, so the two-argument check refuses it and only
        // the call that names hsas passes.
        PermissionServiceHelper.grant(USER_ID, "hsas", BILL, "4716");
        // The caption is what the refusal tip quotes as the function name.
        FormMetadataCache.setCaption(BILL, "入职办理单");
        StandInFormView view = new StandInFormView();
        // The view carries app hom for the tip-showing check, and any refusal notifications
        // collect on it.
        view.getFormShowParameter().setAppId("hom");

        assertTrue(service.checkPermission(BILL, "4715"));
        assertFalse(service.checkPermission(BILL, "4716"));
        assertTrue(service.checkPermission(BILL, "4716", "hsas"));
        assertTrue(service.checkPermissionByNum(BILL, "hom_modify"));
        assertFalse(service.checkPermissionByNum(BILL, "hom_delete"));
        assertTrue(service.checkPermissionAndShowTips(BILL, "4715", view));
        assertTrue(view.getErrorNotifications().isEmpty());

        // User 8 has no grants, so the same item that passed above is now refused.
        RequestContext.get().setCurrUserId(8L);
        assertFalse(service.checkPermission(BILL, "4715"));
        assertFalse(service.checkPermissionAndShowTips(BILL, "4715", view));
        // The tip joins the caption seeded above with the item's name, so the expected text
        // depends on both seeds.
        assertEquals(List.of("没有“入职办理单”功能的“修改”操作权限，请联系管理员。"), view.getErrorNotifications());
    }

    /** Bills 10 (unit BU1) and 11 (BU2) have a login-config rule, bill 12 (BU3) has none. */
    private static void loginData() {
        // The account id is one of the parameters the login URLs carry.
        RequestContext.get().setAccountId("acct1");
        String scene = RuleEngineSceneNumberEnum.HOMSCE_LOGIN_CONGIF.getSceneNumber();
        // For i = 0..2 this makes org 50+i numbered BU(i+1), bill 10+i with org 50+i and candidate
        // 60+i, candidate C(i), and login config 70+i numbered LC(i).
        for (int i = 0; i < 3; i++) {
            store("bos_org", 50 + i, "number", "BU" + (i + 1));
            store(BILL, 10 + i, "org", 50L + i, "candidate", 60L + i);
            store("hom_candidate", 60 + i, "number", "C" + i);
            store("hbss_loginconfig", 70 + i, "number", "LC" + i);
        }
        store("hrcs_ruleresult", 80, "scenenumber", scene, "bunumber", "BU1", "result", 70L);
        store("hrcs_ruleresult", 81, "scenenumber", scene, "bunumber", "BU2", "result", 71L);
        // This result is under the notice-appointment scene, so under the login scene bill 12
        // finds no config.
        store("hrcs_ruleresult", 82, "scenenumber", "homsce_noticeappointment", "bunumber", "BU3", "result", 72L);
    }

    @Test
    void ruleEnginePicksEachBillsLoginConfigAndUrlCarriesIt() {
        loginData();
        List<Long> ids = List.of(10L, 11L, 12L);

        // Bill to config id, through org number and login-scene rule result; bill 12 has none, so
        // it is left out rather than mapped to null.
        assertEquals(Map.of(10L, 70L, 11L, 71L), service.getOnbrdLoginConfigIdMap(ids));
        // The same lookup, but each bill maps to its config's number instead of its id.
        assertEquals(Map.of(10L, "LC0", 11L, "LC1"), service.getMobLoginConfigMap(ids));
        String url = service.getMobLoginUrl(10L);
        // For bill 10 the URL carries config LC0 and candidate 60 as bizUserId.
        assertTrue(url.contains("accountId=acct1&loginConfigNumber=LC0&bizUserId=60"), url);
        // With no login config the service returns no URL at all.
        assertNull(service.getMobLoginUrl(12L));
        // Here the config number is given directly; the expected URL is bill 10's with LC0 swapped
        // for LC1 and candidate 60 for 61, so all other parts of the URL match for both bills.
        assertEquals(Map.of(11L, url.replace("LC0", "LC1").replace("=60", "=61")),
                service.getMobLoginUrls(Map.of(11L, "LC1")));
    }

    @Test
    void ruleResultsPerSceneAndSavedLoginConfig() {
        loginData();
        DynamicObject[] bills = {load(BILL, 10), load(BILL, 12)};

        Map<Long, Map<String, Object>> login = service.onbrdToRuleEngineResult(bills,
                RuleEngineSceneNumberEnum.HOMSCE_LOGIN_CONGIF);
        // Only bill 10's org BU1 has a result under the login scene.
        assertEquals(List.of(10L), List.copyOf(login.keySet()));
        // Under "result" the map holds the config record itself, here 70.
        assertEquals(70L, ((DynamicObject) login.get(10L).get("result")).getLong("id"));
        Map<Long, Map<String, Object>> notice = service.onbrdToRuleEngineResult(bills,
                RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT);
        assertEquals(72L, ((DynamicObject) notice.get(12L).get("result")).getLong("id"));
        // Only BU3 has a notice-appointment result, so only bill 12 is in this map.
        assertEquals(1, notice.size());

        // The map gives bill 10 config 71 (LC1); the URL is built from it and the candidate, then
        // saved on the bill.
        String url = service.saveOnbrdLoginConfig(10L, Map.of(10L, 71L));
        assertTrue(url.contains("loginConfigNumber=LC1&bizUserId=60"), url);
        // Both the config number and the exact URL that was returned are written back onto the
        // bill.
        assertEquals("LC1", load(BILL, 10).getString("loginconfig"));
        assertEquals(url, load(BILL, 10).getString("url"));
    }

    @Test
    void safeLoginUrlStandsForTheLongUrl() {
        String longUrl = "http://h/mobile.html?loginConfigNumber=LC0";
        // The safe URL is a token; the dispatch helper resolves it back to the long URL it stands
        // for.
        String safe = service.transToSafeLoginUrl(longUrl, "safe1", "60");
        assertEquals(longUrl, DispatchServiceHelper.resolveSafeUrl(safe));
        String withArgs = service.transToSafeLoginUrl(longUrl, "safe1", "60", Map.of("onbrdid", 10L));
        // Extra args are added to the long URL as "&key=value", so onbrdid 10 gives "&onbrdid=10".
        assertEquals(longUrl + "&onbrdid=10", DispatchServiceHelper.resolveSafeUrl(withArgs));
    }
}
