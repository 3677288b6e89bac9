package kd.tsc.tsirm.common.constants.resumefilter;

/**
 * 简历筛选常量
 */
public class ResumeFilterConstants {

    /** Initial capacity of the feedback result map: conclusion, opinion and status. */
    public static final Integer DOFEEDBACK_RESULTMAP = 4;

    private ResumeFilterConstants() {
    }
}
