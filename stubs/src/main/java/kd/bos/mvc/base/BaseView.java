// Stand-in for the host's form view: runs a form's plugins in the host's event order and logs what it sends to the browser.
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Host;
import kd.bos.standin.PageCache;
import kd.bos.standin.Store;

public class BaseView implements IFormView, IClientViewProxy {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list.",
        "kd.bos.form.container.", "kd.bos.form.cardentry.", "kd.bos.ext.form.control.", "kd.bos.ext.hr.metadata.edit."};
    /** The control a field gets by its type, where the metadata names none. */
    private static final Map<String, String> FIELD_CONTROLS = Map.of("basedata", "BasedataEdit", "mulbasedata", "MulBasedataEdit",
        "text", "TextEdit", "combo", "ComboEdit");
    /** The action id of the close callback the host gives a field's F7 selector: "f7 FIELD ROW". */
    private static final String F7_CALLBACK = "f7 ";

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final List<String> log = new ArrayList<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private ConfirmCallBackListener confirmListener;
    private Object returnData;

    public BaseView(FormShowParameter parameter, FormMeta meta) {
        this.parameter = parameter;
        this.meta = meta;
        this.model = new AbstractFormDataModel(meta, this::fire);
        for (String className : meta.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + className + " of " + meta.id, e);
            }
        }
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public List<String> getLog() {
        return log;
    }

    public void log(String line) {
        log.add(line);
        Host.log(parameter.getFormId() + " | " + line);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    /** Opening: preOpenForm, whose cancel stops the open with its message; then the rest. */
    public void open() {
        PreOpenFormEventArgs before = new PreOpenFormEventArgs(parameter);
        fire(plugin -> plugin.preOpenForm(before));
        if (before.isCancel()) {
            Host.closed(this);
            log("open cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            return;
        }
        openAfterPreOpen();
    }

    /** Opening after preOpenForm, in the host's order: initialize, registerListener, the data's events, then binding. */
    public void openAfterPreOpen() {
        log("open " + parameter.describe());
        fire(AbstractFormPlugin::initialize);
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.registerListener(event));
        openData(event);
        bindData();
    }

    /** The loaded data and afterLoadData; else createNewData, the new data and afterCreateNewData. */
    protected void openData(EventObject event) {
        Object pk = parameter.getPkId();
        DynamicObject found = pk == null || parameter.getStatus() == OperationStatus.ADDNEW ? null
            : BusinessDataServiceHelper.loadSingle(pk, meta.table);
        if (found != null) {
            model.load(found);
            fire(plugin -> plugin.afterLoadData(event));
        } else {
            BizDataEventArgs create = new BizDataEventArgs(this);
            fire(plugin -> plugin.createNewData(create));
            model.createNewData();
            fire(plugin -> plugin.afterCreateNewData(event));
        }
    }

    /** beforeBindData, the bound data, afterBindData, then the client callbacks asked for meanwhile. */
    public void bindData() {
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.beforeBindData(event));
        bindRows();
        fire(plugin -> plugin.afterBindData(event));
        List<String> names = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        for (String name : names) {
            ClientCallBackEvent callBack = new ClientCallBackEvent(this, name);
            fire(plugin -> plugin.clientCallBack(callBack));
        }
    }

    /** What a view binds besides its model: a list's rows. */
    protected void bindRows() {
    }

    /** The refresh operation: the data is read again and bound. */
    protected void refreshData() {
        openData(new EventObject(this));
        bindData();
    }

    /** A click on a control from the browser. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + meta.id);
        }
        if (control.fireClick()) {
            afterClick(key);
        }
    }

    /** What the host itself does on a click that no listener cancelled: a button bound to an operation runs it. */
    protected void afterClick(String key) {
        if (meta.buttons.containsKey(key)) {
            invokeOperation(meta.buttons.get(key));
        }
    }

    /** A toolbar item clicked: beforeItemClick may cancel; then itemClick and the item's operation, if the metadata binds one. */
    public void itemClick(String itemKey) {
        String operationKey = meta.items.get(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        fire(plugin -> plugin.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey, operationKey);
        fire(plugin -> plugin.itemClick(click));
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
    }

    /** An event a custom control sends from the browser. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(this, key, eventName, eventArgs);
        fire(plugin -> plugin.customEvent(args));
    }

    /** A hyperlink clicked in an entry field's cell. */
    public void hyperLink(String fieldName, int row) {
        String entry = meta.entryOf.get(fieldName);
        if (entry == null) {
            throw new IllegalArgumentException(fieldName + " is in no entry of " + meta.id);
        }
        ((EntryGrid) getControl(entry)).hyperLink(fieldName, row);
    }

    /** The F7 button of a base data field: beforeF7Select may cancel, else the selector is shown and returned. */
    public ListShowParameter f7(String fieldName, int row) {
        BasedataEdit edit = getControl(fieldName);
        JsonNode field = meta.fields.get(fieldName);
        ListShowParameter selector = new ListShowParameter();
        selector.setFormId(field.path("f7").asText("bos_listf7"));
        selector.setBillFormId(field.path("entity").asText());
        selector.setLookUp(true);
        selector.setMultiSelect("mulbasedata".equals(meta.fieldType(fieldName)));
        selector.setCloseCallBack(new CloseCallBack(null, F7_CALLBACK + fieldName + " " + row));
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, edit.getProperty(), selector, "click");
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(listener -> listener.beforeF7Select(before));
        if (before.isCancel()) {
            return null;
        }
        showForm(selector);
        return selector;
    }

    /** Rows picked in a field's selector are set on the field; then afterF7Select. */
    private void f7Selected(String fieldName, int row, Object picked) {
        if (!(picked instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) picked).isEmpty()) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) picked;
        List<Object> ids = new ArrayList<>();
        rows.forEach(selected -> ids.add(selected.getPrimaryKeyValue()));
        model.setValue(fieldName, "mulbasedata".equals(meta.fieldType(fieldName)) ? ids : ids.get(0), row);
        BasedataEdit edit = getControl(fieldName);
        AfterF7SelectEvent after = new AfterF7SelectEvent(edit);
        new ArrayList<>(edit.getAfterF7SelectListeners()).forEach(listener -> listener.afterF7Select(after));
    }

    /** The answer to the message box shown last on this view: confirmCallBack on its listener's plugin. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        if (listener != null && listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return meta.entity;
    }

    protected String controlType(String key) {
        if (meta.controls.containsKey(key)) {
            return meta.controls.get(key);
        }
        if (meta.entries.containsKey(key)) {
            return "EntryGrid";
        }
        return meta.fields.containsKey(key) ? FIELD_CONTROLS.getOrDefault(meta.fieldType(key), "FieldEdit") : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String type = controlType(key);
        if (type == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    Control control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    control.setKey(key);
                    control.setView(this);
                    return control;
                } catch (ClassNotFoundException e) {
                    // try the next package
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalStateException("no control type " + type);
        });
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IPageCache.class ? (T) pageCache : type.isInstance(this) ? (T) this : null;
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        // This stub only logs the property. The host's view sends it to the client, which changes
        // the field there.
        log("setFieldProperty " + key + " " + property + ": " + Store.print(value));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // This stub only logs the change, and no control here records it. The host's view sends
        // the visibility to the client.
        log("setVisible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // The enabled state is likewise only logged, where the host sends it to the client.
        log("setEnable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        log("setStatus " + status);
    }

    @Override
    public void showTipNotification(String message) {
        // Notifications are only logged in this stub. The host shows them to the user in the
        // browser.
        log("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, null, options, ConfirmTypes.Default, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, type, listener, null);
    }

    /** "confirm OPTIONS [CALLBACKID]: MESSAGE [| DETAIL] [{button names}]"; the answer goes to the listener. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
        Map<Integer, String> buttonNames) {
        // This stub only logs the box, and no answer comes until answer() is called. A box shown
        // before then replaces the listener, so only the last box's listener hears the answer. The
        // host shows the box in the browser and calls back when the user answers.
        confirmListener = listener;
        Host.boxShown(this);
        Map<String, String> buttons = new LinkedHashMap<>();
        for (MessageBoxResult result : MessageBoxResult.values()) {
            if (buttonNames != null && buttonNames.containsKey(result.getValue())) {
                buttons.put(result.name(), buttonNames.get(result.getValue()));
            }
        }
        log("confirm " + options + (listener == null ? "" : " " + listener.getCallBackId()) + ": " + message
            + (detail == null || detail.isEmpty() ? "" : " | " + detail) + (buttons.isEmpty() ? "" : " " + buttons));
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        log("fieldTip " + fieldTip);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        log("operationResult: " + describe(result));
    }

    private static String describe(OperationResult result) {
        return result.isSuccess() ? "success " + result.getSuccessPkIds() : "failed: " + result.getMessage();
    }

    /** A form shown at an open page id activates that page; one shown into a container opens at once, as a child. */
    @Override
    public void showForm(FormShowParameter shown) {
        BaseView open = Host.view(shown.getPageId());
        if (open != null) {
            open.activate();
            return;
        }
        adopt(shown);
        Host.shown(shown);
        log("showForm " + shown.describe());
        if (embedded(shown)) {
            Host.open(shown);
        }
    }

    /** A form shown into a container of its parent: by its show type or by a target key. */
    private static boolean embedded(FormShowParameter shown) {
        OpenStyle style = shown.getOpenStyle();
        return style.getShowType() == ShowType.InContainer || style.getTargetKey() != null;
    }

    /** Makes a form about to be shown from this one its child: its page id, parent and root. */
    public void adopt(FormShowParameter shown) {
        shown.setParentPageId(getPageId());
        shown.setParentFormId(parameter.getFormId());
        shown.setRootPageId(parameter.getRootPageId());
    }

    @Override
    public void updateView() {
        log("updateView");
        bindData();
    }

    @Override
    public void updateView(String key) {
        // Only the key is logged here; the control is not bound again as updateView() does. The
        // host refreshes that control on the client from the model.
        log("updateView " + key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        // The metadata is only logged here, where the host sends it to the client's control.
        log("updateControlMetadata " + key + ": " + metadata);
    }

    @Override
    public void addClientCallBack(String name, int delay) {
        // The delay is ignored. The host has the client call back after that many milliseconds,
        // while this stub fires clientCallBack for each queued name at the end of the next
        // bindData.
        clientCallBacks.add(name);
        log("clientCallBack " + name);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * beforeDoOperation may cancel (the failed result carries the cancel message); the operation runs; afterDoOperation
     * gets its result; a close operation then closes.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, meta.operation(operateKey), option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            log("operation " + operateKey + " cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            cancelled.setMessage(before.getCancelMessage());
            return cancelled;
        }
        OperationResult result = execute(operate);
        log("operation " + operateKey + " (" + operate.getType() + "): " + describe(result));
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        if ("close".equals(operate.getType())) {
            close();
        }
        return result;
    }

    /** The standard operation on the store: save, submit, audit and unsubmit (back to A) store the data, delete removes it, refresh reloads it. */
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        String type = operate.getType();
        List<AbstractOperationServicePlugIn> opPlugins = OperationServiceHelper.opPlugins(meta, operate.getOperateKey(), operate.getOption());
        if (OperationServiceHelper.stores(type)) {
            String status = OperationServiceHelper.billStatusAfter(type);
            if (status != null && meta.fields.containsKey("billstatus")) {
                data.set("billstatus", status);
            }
            opPlugins.forEach(plugin -> plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operate.getOperateKey(), new DynamicObject[]{data})));
        }
        OperationServiceHelper.apply(type, meta.entity, data, result);
        if ("refresh".equals(type)) {
            refreshData();
        }
        OperationServiceHelper.endOperation(opPlugins, operate.getOperateKey(), new DynamicObject[]{data}, result);
        return result;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log("returnDataToParent " + Store.print(data));
    }

    /** beforeClosed may cancel; otherwise the page goes and the parent gets its close callback. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            log("close cancelled");
            return;
        }
        BaseView parent = Host.view(parameter.getParentPageId());
        Host.closed(this);
        closeEmbedded(this);
        log("close");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            parent.closedCallBack(callBack, returnData);
        }
    }

    /** The pages shown into a closed page's containers go with it. */
    private static void closeEmbedded(BaseView closed) {
        for (BaseView view : Host.views()) {
            if (closed.getPageId().equals(view.parameter.getParentPageId()) && embedded(view.parameter)) {
                Host.closed(view);
                closeEmbedded(view);
            }
        }
    }

    /** A child closed (or a job ended): the plugin its callback names hears of it; the host's own F7 callback sets the field. */
    public void closedCallBack(CloseCallBack callBack, Object data) {
        log("closedCallBack " + callBack.getActionId() + ": " + Store.print(data));
        String actionId = callBack.getActionId();
        if (callBack.getClassName() == null && actionId.startsWith(F7_CALLBACK)) {
            String[] fieldAndRow = actionId.substring(F7_CALLBACK.length()).split(" ");
            f7Selected(fieldAndRow[0], Integer.parseInt(fieldAndRow[1]), data);
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, actionId, data);
        fire(plugin -> {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        });
    }

    @Override
    public void activate() {
        // Only logged here, where the host brings the page to the front in the browser.
        log("activate");
    }

    @Override
    public IFormView getParentView() {
        return Host.view(parameter.getParentPageId());
    }

    @Override
    public IFormView getMainView() {
        IFormView main = this;
        while (main.getParentView() != null) {
            main = main.getParentView();
        }
        return main;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // This stub only logs the form id. The host sends the other view's pending actions to the
        // client.
        log("sendFormAction " + view.getFormShowParameter().getFormId());
    }
}
