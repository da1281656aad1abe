/*
 * Exercises the onboarding lock services with two users, USER_ID and OTHER_USER, switching the
 * current user of RequestContext between calls. A bill lock taken through several child pages
 * stays held until its last page releases it or the whole bill is released. A second user is
 * refused, gets a tip, and cannot release a lock that another user holds. The same owner rules are
 * checked for the check-in lock, the hcf candidate lock and the per-view and batch locks of
 * IHomDataMutexService. otherUserGets leaves OTHER_USER signed in, so the tests sign USER_ID back
 * in before the owner releases.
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
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

class OnbrdBillLockTest extends HomTestSupport {

    /**
     * The second user; a lock held by USER_ID refuses it.
     */
    private static final long OTHER_USER = 8L;

    /**
     * Both services work on the host's lock state, which HomTestSupport clears before each test,
     * so no lock carries over from one test to the next.
     */
    private final IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();
    private final IHomDataMutexService mutex = IHomDataMutexService.getInstance();

    /**
     * Locks belong to the current user of RequestContext, so this switch decides who holds a lock
     * and who is refused.
     */
    private static void signIn(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    @Test
    void secondHolderRefusedWhileBillLockedAndGetsItAfterRelease() {
        store("hom_onbrdinfo", 1, "name", "张三");
        assertTrue(service.tryRequireLockWithOnbrdBill(1L, new StandInFormView(), "hom_onbrdinfo_base"));
        signIn(OTHER_USER);
        StandInFormView other = new StandInFormView();
        // The refused attempt puts exactly one tip on the refused user's view.
        assertFalse(service.tryRequireLockWithOnbrdBill(1L, other, "hom_onbrdinfo_base"));
        assertEquals(1, other.getTipNotifications().size());
        // A release by a user who does not hold the lock returns false and leaves the lock in
        // place.
        assertFalse(service.releaseLockWithOnbrdBill(1L, "hom_onbrdinfo_base"));
        // The error takes the holder bill's stored name (张三) and quotes the operation text passed
        // in.
        service.showMutexMsgWithOnbrdBill(other, List.of(1L), "编辑");
        assertEquals(List.of("张三的信息正在被编辑，无法执行“编辑”操作。"), other.getErrorNotifications());
        signIn(USER_ID);
        assertTrue(service.releaseLockWithOnbrdBill(1L, "hom_onbrdinfo_base"));
        signIn(OTHER_USER);
        assertTrue(service.tryRequireLockWithOnbrdBill(1L, other, "hom_onbrdinfo_base"));
        // Id 0 gets no lock, even though no one holds it.
        assertFalse(service.tryRequireLockWithOnbrdBill(0L, other, "hom_onbrdinfo_base"));
    }

    @Test
    void billLockKeptWhileAnotherChildPageHoldsIt() {
        // A null view is accepted. The lock on bill 2 is recorded once for page1 and once for
        // page2.
        service.tryRequireLockWithOnbrdBill(2L, null, "page1");
        service.tryRequireLockWithOnbrdBill(2L, null, "page2");
        // page2 still holds bill 2, so releasing page1 keeps the lock and returns false.
        assertFalse(service.releaseLockWithOnbrdBill(2L, "page1"));
        assertFalse(otherUserGets(2L, "hom_onbrdinfo"));
        signIn(USER_ID);
        // A release with no page name drops the bill lock, whatever pages still hold it.
        assertTrue(service.releaseLockWithOnbrdBill(2L));
        assertTrue(otherUserGets(2L, "hom_onbrdinfo"));
    }

    @Test
    void billLockReleasedWhenItsLastChildPageCloses() {
        service.tryRequireLockWithOnbrdBill(9L, null, "page1");
        service.tryRequireLockWithOnbrdBill(9L, null, "page2");
        assertFalse(service.releaseLockWithOnbrdBill(9L, "page1"));
        // page2 is the last holder, so its release frees the bill and returns true.
        assertTrue(service.releaseLockWithOnbrdBill(9L, "page2"));
        assertTrue(otherUserGets(9L, "hom_onbrdinfo"));
    }

    @Test
    void checkinAndHcfLocksRefuseSecondHolderUntilReleased() {
        assertTrue(service.tryRequireLockWithOnbrdCheck(3L, null, "page1"));
        assertTrue(service.tryRequireLockWithOnbrdCheck(3L, null, "page2"));
        assertFalse(service.releaseLockWithOnbrdCheck(3L, "page1"));
        assertFalse(otherUserGets(3L, "hom_checkinbilltpl"));
        signIn(USER_ID);
        assertTrue(service.releaseLockWithOnbrdCheck(3L, "page2"));
        assertTrue(otherUserGets(3L, "hom_checkinbilltpl"));

        signIn(USER_ID);
        StandInFormView view = new StandInFormView();
        assertTrue(service.tryRequireLockByHCF(view, 4L, "hcf_candidate", "save"));
        // A null view with a null id still returns true.
        assertTrue(service.tryRequireLockByHCF(null, null, "hcf_candidate", "save"));
        signIn(OTHER_USER);
        assertFalse(service.tryRequireLockByHCF(new StandInFormView(), 4L, "hcf_candidate", "save"));
        assertFalse(service.releaseLockByHCF(4L, "hcf_candidate", "save"));
        signIn(USER_ID);
        assertTrue(service.releaseLockByHCF(4L, "hcf_candidate", "save"));
        assertTrue(otherUserGets(4L, "hcf_candidate"));
    }

    @Test
    void mutexServiceLocksByViewAndInBatch() {
        StandInFormView view = new StandInFormView();
        // requireLock with a view stores the locked id in the page cache under MUTEX_OBJ_ID;
        // releaseLock(view) later finds the lock through it.
        assertTrue(mutex.requireLock("5", "hom_onbrdinfo", view, "modify", false, "1"));
        assertEquals("5", view.getPageCache().get("MUTEX_OBJ_ID"));
        // This "save" call keeps the cached id, while the later "modify" call, made after the
        // release, clears it.
        mutex.cleanMutexLockCacheBeforeRequireLock(view, "5", "hom_onbrdinfo", "save");
        assertEquals("5", view.getPageCache().get("MUTEX_OBJ_ID"));
        assertFalse(otherUserGets(5L, "hom_onbrdinfo"));
        signIn(USER_ID);
        assertTrue(mutex.releaseLock(view));
        assertTrue(otherUserGets(5L, "hom_onbrdinfo"));
        mutex.cleanMutexLockCacheBeforeRequireLock(view, "5", "hom_onbrdinfo", "modify");
        assertNull(view.getPageCache().get("MUTEX_OBJ_ID"));

        signIn(USER_ID);
        // batchRequire maps each id to whether the current user got its lock.
        assertEquals(Map.of(6L, true, 7L, true), mutex.batchRequire(List.of(6L, 7L), "hom_onbrdinfo", "modify"));
        signIn(OTHER_USER);
        // OTHER_USER is refused 6, which USER_ID holds, but gets 8. batchRelease then reports
        // false for 6 because OTHER_USER does not hold it.
        assertEquals(Map.of(6L, false, 8L, true), mutex.batchRequire(List.of(6L, 8L), "hom_onbrdinfo", "modify", true));
        assertEquals(Map.of(6L, false, 8L, true), mutex.batchRelease(List.of(6L, 8L), "hom_onbrdinfo", "modify"));
        signIn(USER_ID);
        assertEquals(Map.of(6L, true, 7L, true), mutex.batchRelease(List.of(6L, 7L), "hom_onbrdinfo", "modify"));
        assertTrue(otherUserGets(6L, "hom_onbrdinfo"));
    }

    /** Signs in the other user and lets it try the lock; it stays signed in. */
    private boolean otherUserGets(long id, String entity) {
        signIn(OTHER_USER);
        // Uses the "modify" operation and no view. A true result means the row was free and is now
        // held by OTHER_USER.
        return mutex.requireLock(String.valueOf(id), entity, null, "modify", false, "1");
    }
}
