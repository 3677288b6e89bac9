package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库常量
 */
public class TSTPMTalentPoolConstants {

    /** The preset pool that on-job resumes are allocated to when they are in no other pool. */
    public static final Long ON_JOB_TP_ALLOCATED = 1020L;

    /** The preset pool that departed employees' resumes are allocated to. */
    public static final Long DIMI_TP_ALLOCATED = 1030L;

    private TSTPMTalentPoolConstants() {
    }
}
