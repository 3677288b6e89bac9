package kd.tsc.tsirm.common.entity;

/**
 * The running group number of a batch assignment, counted from the number it starts with (the batch assignment
 * here counts its groups itself, so only the constructor is called).
 */
public class IntvGroupParam {

    public IntvGroupParam(int groupNum) {
    }
}
