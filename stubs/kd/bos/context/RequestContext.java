// Stand-in for the Kingdee Cosmic platform (request context): the current user/org/tenant, one context for the whole process.
package kd.bos.context;

/** The stand-in has no sessions: get() and getOrCreate() give the same context; the caller playing the platform sets it. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private volatile long currUserId = -1L;
    private volatile long orgId;
    private volatile String accountId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** -1 when no user is set (anonymous). */
    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    /** Stand-in only. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** Stand-in only. */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** Stand-in only. */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
