// Stand-in for the host's form show parameter: what form to show, how, and with which custom params.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private String parentPageId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Object pkId;
    private String caption;
    private boolean showTitle = true;
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    /** The line the host's log shows for this form being shown. */
    public String describe() {
        return formId + " showType=" + openStyle.getShowType() + " status=" + status
            + (pkId == null ? "" : " pk=" + pkId) + (caption == null ? "" : " caption=" + caption)
            + (customParams.isEmpty() ? "" : " params=" + customParams);
    }
}
