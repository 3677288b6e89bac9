package kd.tsc.tsirm.common.entity.intv.intvmail;

import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * The message panels of the interview arrangement page, one per receiver type: the candidate's (prefix recp, the
 * panel the page opens unfolded), the receptionist's (copi) and the interviewers' (inte). Templates: copy before use.
 */
public class InterviewGnerateMailEntity {

    public static final InterviewPageParamEntity APPFILE_PAGEPARAMENTITY =
            new InterviewPageParamEntity("recp", CfgMsgRecvType.CANDIDATE.getBaseDataId());
    public static final InterviewPageParamEntity RECEPTIONIST_PAGEPARAMENTITY =
            new InterviewPageParamEntity("copi", CfgMsgRecvType.RECEIVER.getBaseDataId());
    public static final InterviewPageParamEntity INTVER_PAGEPARAMENTITY =
            new InterviewPageParamEntity("inte", CfgMsgRecvType.INTERVIEWER.getBaseDataId());

    private InterviewGnerateMailEntity() {
    }
}
