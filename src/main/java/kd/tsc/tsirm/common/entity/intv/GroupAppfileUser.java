package kd.tsc.tsirm.common.entity.intv;

import java.util.LinkedList;

/**
 * One group of a group interview: its candidates in order. Kept as JSON in the page cache.
 */
public class GroupAppfileUser {

    private LinkedList<AppfileUserForGroup> appfileUserForGroup = new LinkedList<>();

    public LinkedList<AppfileUserForGroup> getAppfileUserForGroup() {
        return appfileUserForGroup;
    }

    public void setAppfileUserForGroup(LinkedList<AppfileUserForGroup> appfileUserForGroup) {
        this.appfileUserForGroup = appfileUserForGroup;
    }
}
