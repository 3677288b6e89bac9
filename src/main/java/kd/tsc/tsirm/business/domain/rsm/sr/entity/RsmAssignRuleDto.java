package kd.tsc.tsirm.business.domain.rsm.sr.entity;

/**
 * A rule assigning the resumes that come in to a position: by the resume's title or content
 * (RsmAssignTypeEnum code) containing a keyword.
 */
public class RsmAssignRuleDto {

    private String distributedMode;
    private String keyword;
    private long positionId;

    public String getDistributedMode() {
        return distributedMode;
    }

    public void setDistributedMode(String distributedMode) {
        this.distributedMode = distributedMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }
}
