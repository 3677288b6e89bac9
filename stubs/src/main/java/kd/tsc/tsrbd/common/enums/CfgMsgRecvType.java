// Stand-in for the recruitment base data's message receiver types, by the id of their base data row.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {

    CANDIDATE("1010"),
    INTERVIEWER("1020"),
    RECEIVER("1030");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
