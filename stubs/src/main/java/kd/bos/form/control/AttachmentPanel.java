// Stand-in for the host's attachment panel: the attachments bound to it, and its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> listeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        log("bindData", attachments);
    }

    /** Files uploaded to the panel, or removed from it, in the browser. */
    public void upload(boolean remove, Object[] urls) {
        UploadEvent event = new UploadEvent(this, urls);
        for (UploadListener listener : new ArrayList<>(listeners)) {
            if (remove) {
                listener.afterRemove(event);
            } else {
                listener.afterUpload(event);
            }
        }
    }
}
