// Stand-in for the recruitment base module's rule helper: the organisations the current user works in.
package kd.tsc.tsrbd.business.domain.rule.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;

public class RuleBizHelper {

    /** The current user's organisation ids (here its one org, none without a login). */
    public static List<Long> getOrgByUserId() {
        List<Long> orgIds = new ArrayList<>();
        long orgId = RequestContext.get().getOrgId();
        if (orgId != 0L) {
            orgIds.add(orgId);
        }
        return orgIds;
    }
}
