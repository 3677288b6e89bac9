package kd.tsc.tsirm.common.entity.intv;

/**
 * A candidate shown in a group of a group interview.
 */
public class AppfileUserForGroup {

    private Long appFileId;
    private String name;
    private String photo;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
