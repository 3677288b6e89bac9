package kd.tsc.tsirm.common.entity.intv;

/**
 * A candidate of an interview arrangement: the application file, its name and photo. Kept as JSON in the page cache.
 */
public class AppFileUser {

    private Long appFileId;
    private String name;
    private String photo;

    public AppFileUser() {
    }

    public AppFileUser(Long appFileId, String name, String photo) {
        this.appFileId = appFileId;
        this.name = name;
        this.photo = photo;
    }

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
