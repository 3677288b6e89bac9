// Stand-in for the recruitment base data's request context: the host's current user and org.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public class TSCRequestContext {

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }
}
