package kd.tsc.tsirm.common.entity.intv.ableintvtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The interviewers' calendar the arrangement pages show: the interviewers asked about, the day it starts on and the
 * times they are already taken by arranged interviews ({intver, start, end}, "yyyy-MM-dd HH:mm"); the rest is free.
 */
public class AbleInterviewTimeResultEntity {

    private List<Long> intvers = new ArrayList<>();
    private String startDate;
    private List<Map<String, Object>> busyTimes = new ArrayList<>();

    public List<Long> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<Long> intvers) {
        this.intvers = intvers;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public List<Map<String, Object>> getBusyTimes() {
        return busyTimes;
    }

    public void setBusyTimes(List<Map<String, Object>> busyTimes) {
        this.busyTimes = busyTimes;
    }
}
