/*
 * Holds one interview as the clash check compares it: a display name for messages, interviewer
 * names, an address and a start and end time. IntvCheckHelper.checkIntvObject reads these through
 * the getters and writes nothing back.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One interview to check against the others: whose it is, its interviewers, where and when.
 */
public class IntvCheckEntity {

    private String objName;
    /**
     * Starts empty, so an entity whose interviewers are never set shares no interviewer with any
     * other.
     */
    private List<String> intvers = new ArrayList<>();
    private String intvAddress;
    /**
     * Both times must be set for the entity to be compared at all.
     */
    private Date intvStartTime;
    private Date intvEndTime;

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public List<String> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<String> intvers) {
        this.intvers = intvers;
    }

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }

    public Date getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(Date intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public Date getIntvEndTime() {
        return intvEndTime;
    }

    public void setIntvEndTime(Date intvEndTime) {
        this.intvEndTime = intvEndTime;
    }
}
