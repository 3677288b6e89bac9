// Stand-in for the recruitment base data's message scenes, by the id of their base data row.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {

    ARRANGE_INTERVIEW("1010"),
    CANCEL_INTERVIEW("1020"),
    /** A recruiter recommends candidates to handlers for resume screening. */
    RESUME_FILTER("1030"),
    WRITTEN_INVITATION("1140");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
