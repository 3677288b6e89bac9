package kd.tsc.tsirm.common.entity;

/**
 * The running group number of a batch assignment, counted from the number it starts with.
 */
public class IntvGroupParam {

    private int groupNum;

    public IntvGroupParam(int groupNum) {
        this.groupNum = groupNum;
    }
}
