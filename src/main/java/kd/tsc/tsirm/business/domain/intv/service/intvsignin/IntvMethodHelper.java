package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;

/**
 * How, when and where an application file's interview of today takes place.
 */
public class IntvMethodHelper {

    /** -1 when there is no interview today to sign in for; else 1 when its time has passed, 0 when not. */
    public int getCandidateFlag(Long appfileId) {
        DynamicObject task = IntvGroupCandidateHelper.todayTask(appfileId);
        if (task == null) {
            return -1;
        }
        return task.getDate("intvtime").before(new Date()) ? 1 : 0;
    }

    /** The interview method's name (视频面试, 电话面试, 现场面试), or null. */
    public String getIntvMethod(Long appfileId) {
        DynamicObject task = IntvGroupCandidateHelper.todayTask(appfileId);
        return task == null ? null : task.getString("interviewmethod.name");
    }

    public String getCandatevedioaddress(Long appfileId) {
        return IntvGroupCandidateHelper.todayTask(appfileId).getString("candatevedioaddress");
    }

    /** The interview group's address and room. */
    public String getAddress(Long appfileId) {
        DynamicObject group = IntvGroupCandidateHelper.todayTask(appfileId).getDynamicObject("intvgroup");
        return IntvVariableInfoHelper.handle(group.getString("addressdetail.detailaddr.name"))
            + IntvVariableInfoHelper.handle(group.getString("interviewroom"));
    }

    public Date getIntvTime(Long appfileId) {
        return IntvGroupCandidateHelper.todayTask(appfileId).getDate("intvtime");
    }
}
