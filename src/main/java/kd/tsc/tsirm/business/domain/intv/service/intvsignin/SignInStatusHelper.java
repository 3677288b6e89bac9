package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;

/**
 * Signs a candidate in for today's interview.
 */
public class SignInStatusHelper {

    /** Today's interview task is signed in: "A" in time (flag 0), "B" late (flag 1). */
    public void updateSignInStatus(Long appfileId, int flag) {
        IntvDetailUtil.updateSignInStatus(IntvGroupCandidateHelper.todayTask(appfileId), flag == 0 ? "A" : "B");
    }
}
