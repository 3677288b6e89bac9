// Stand-in for the host's form show parameter: what form to show, how, and with which custom params.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;

public class FormShowParameter {

    private String formId;
    private String pageId;
    private String parentPageId;
    private String parentFormId;
    private String rootPageId;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Object pkId;
    private String caption;
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** Made when first asked for, so a page may keep a child's page id before it shows the child. */
    public String getPageId() {
        if (pageId == null) {
            pageId = UUID.randomUUID().toString().replace("-", "");
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /** The page at the root of the pages this one was shown from. */
    public String getRootPageId() {
        return rootPageId == null ? pageId : rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Every form shown here goes to the browser. */
    public void setSendToClient(boolean sendToClient) {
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

    /** The title bar is the browser's concern: nothing here reads it. */
    public void setShowTitle(boolean showTitle) {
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
            + (openStyle.getTargetKey() == null ? "" : " target=" + openStyle.getTargetKey())
            + (openStyle.getInlineStyleCss() == null ? "" : " style=" + openStyle.getInlineStyleCss())
            + (customParams.isEmpty() ? "" : " params=" + params());
    }

    /** The custom params; a data object among them shows as its entity and id. */
    private Map<String, Object> params() {
        Map<String, Object> shown = new LinkedHashMap<>();
        customParams.forEach((key, value) -> shown.put(key, value instanceof DynamicObject
            ? ((DynamicObject) value).getDataEntityType().getName() + "#" + ((DynamicObject) value).getPkValue() : value));
        return shown;
    }
}
