package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Signs a candidate in for today's interview.
 */
public class SignInStatusHelper {

    /** Today's interview task is signed in: "A" in time (flag 0), "B" late (flag 1). */
    public void updateSignInStatus(Long appfileId, int flag) {
        DynamicObject task = IntvGroupCandidateHelper.todayTask(appfileId);
        task.set("signinstatus", flag == 0 ? "A" : "B");
        SaveServiceHelper.save(new DynamicObject[]{task});
    }
}
