// Stand-in for the HR platform's answer to which organisations a user is granted.
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResult {

    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
