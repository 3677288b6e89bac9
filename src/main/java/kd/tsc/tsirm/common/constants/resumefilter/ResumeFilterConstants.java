package kd.tsc.tsirm.common.constants.resumefilter;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;

/**
 * 简历筛选常量
 */
public class ResumeFilterConstants {

    /** Initial capacity of the feedback result map: conclusion, opinion and status. */
    public static final Integer DOFEEDBACK_RESULTMAP = 4;

    private ResumeFilterConstants() {
    }

    /**
     * 筛选反馈状态: a task's conclusion ("1" to "4") as the cards and the read-only feedback show it; a task
     * without a conclusion has not been fed back, and an overdue task (status "2") is CONCLUSION_OUTTIME.
     */
    public enum ConclusionStatus {
        CONCLUSION_NOFEEDBACK("0", "未反馈", "ResumeFilterConstants_0", "#F5F5F5", "/images/pc/other/filter_nofeedback.png"),
        CONCLUSION_SUIT("1", "合适", "ResumeFilterConstants_1", "#E8F7EE", "/images/pc/other/filter_suit.png"),
        CONCLUSION_NOSUIT("2", "不合适", "ResumeFilterConstants_2", "#FDEDED", "/images/pc/other/filter_nosuit.png"),
        CONCLUSION_TFPOS("3", "转岗", "ResumeFilterConstants_3", "#EBF2FF", "/images/pc/other/filter_tfpos.png"),
        CONCLUSION_PEND("4", "待定", "ResumeFilterConstants_4", "#FFF6E6", "/images/pc/other/filter_pend.png"),
        CONCLUSION_OUTTIME("5", "超期未反馈", "ResumeFilterConstants_5", "#FDEDED", "/images/pc/other/filter_outtime.png");

        private final String code;
        private final String name;
        private final String tag;
        private final String backColour;
        private final String icon;

        ConclusionStatus(String code, String name, String tag, String backColour, String icon) {
            this.code = code;
            this.name = name;
            this.tag = tag;
            this.backColour = backColour;
            this.icon = icon;
        }

        /** The status of a stored conclusion; none (or one not known) has not been fed back. */
        public static ConclusionStatus getEnum(String conclusion) {
            for (ConclusionStatus status : values()) {
                if (status != CONCLUSION_OUTTIME && status.code.equals(conclusion)) {
                    return status;
                }
            }
            return CONCLUSION_NOFEEDBACK;
        }

        public String getCode() {
            return code;
        }

        public MultiLangEnumBridge getStatusName() {
            return new MultiLangEnumBridge(name, tag, "tsc-tsirm-common");
        }

        public String getTag() {
            return tag;
        }

        public String getBackColour() {
            return backColour;
        }

        public String getIcon() {
            return icon;
        }
    }
}
