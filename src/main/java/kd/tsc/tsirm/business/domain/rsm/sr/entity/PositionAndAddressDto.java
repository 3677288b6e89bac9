package kd.tsc.tsirm.business.domain.rsm.sr.entity;

/**
 * An application resume to be assigned: its id and number, the position name and work address it was sent
 * for, and the position it is assigned to.
 */
public class PositionAndAddressDto {

    private long rsmID;
    private String rsmNumber;
    private String positionName;
    private String address;
    private long positionId;

    public long getRsmID() {
        return rsmID;
    }

    public void setRsmID(long rsmID) {
        this.rsmID = rsmID;
    }

    public String getRsmNumber() {
        return rsmNumber;
    }

    public void setRsmNumber(String rsmNumber) {
        this.rsmNumber = rsmNumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }
}
