// Stand-in for the host's listener on an attachment panel.
package kd.bos.form.control.events;

public interface UploadListener {

    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
