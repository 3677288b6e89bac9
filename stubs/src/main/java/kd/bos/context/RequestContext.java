// Stand-in for the host's request context: the current user, org, account and session.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static RequestContext current = new RequestContext(0L, 0L, null);

    private final long currUserId;
    private final long orgId;
    private final String userName;
    private final String globalSessionId = UUID.randomUUID().toString();
    private String accountId;

    public RequestContext(long currUserId, long orgId, String userName) {
        this.currUserId = currUserId;
        this.orgId = orgId;
        this.userName = userName;
    }

    public static RequestContext get() {
        return current;
    }

    /** The current context; the stand-in always has one. */
    public static RequestContext getOrCreate() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getUserName() {
        return userName;
    }

    /** The data centre account the session works in; none unless set. */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
