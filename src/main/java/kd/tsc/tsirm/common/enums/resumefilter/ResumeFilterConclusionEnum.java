/*
 * Resume screening conclusions, each kept as a code from "1" to "4".
 */
package kd.tsc.tsirm.common.enums.resumefilter;

import java.util.Arrays;

/**
 * 简历筛选结论
 */
public enum ResumeFilterConclusionEnum {
    APPROPRIATE("1"),
    INAPPROPRIATE("2"),
    TRANSFER_POSITION("3"),
    UNDETERMINED("4");

    private final String type;

    ResumeFilterConclusionEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for one of the four codes, and false for null, because equals is called on each
     * constant's own code.
     */
    public static boolean checkType(String type) {
        return Arrays.stream(values()).anyMatch(conclusion -> conclusion.type.equals(type));
    }
}
