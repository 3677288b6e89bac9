// Stand-in for the host's form view: runs a form's plugins in the host's event order and logs what it sends to the browser.
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Host;
import kd.bos.standin.PageCache;
import kd.bos.standin.Store;

public class BaseView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list.",
        "kd.bos.form.container.", "kd.bos.ext.form.control."};

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final List<String> log = new ArrayList<>();
    private Object returnData;

    public BaseView(FormShowParameter parameter, FormMeta meta) {
        this.parameter = parameter;
        this.meta = meta;
        this.model = new AbstractFormDataModel(meta, args -> fire(plugin -> plugin.propertyChanged(args)));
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

    /** Opening, in the host's order: initialize, registerListener, the data's events, then binding. */
    public void open() {
        log("open " + parameter.describe());
        fire(AbstractFormPlugin::initialize);
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.registerListener(event));
        openData(event);
        fire(plugin -> plugin.beforeBindData(event));
        fire(plugin -> plugin.afterBindData(event));
    }

    protected void openData(EventObject event) {
        Object pk = parameter.getPkId();
        DynamicObject found = pk == null || parameter.getStatus() == OperationStatus.ADDNEW ? null
            : BusinessDataServiceHelper.loadSingle(pk, meta.entity);
        if (found != null) {
            model.load(found);
            fire(plugin -> plugin.afterLoadData(event));
        } else {
            model.createNewData();
            fire(plugin -> plugin.afterCreateNewData(event));
        }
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

    /** What the host itself does on a click that no listener cancelled. */
    protected void afterClick(String key) {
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
        return meta.fields.containsKey(key) ? "Control" : null;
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
    public void setVisible(Boolean visible, String... keys) {
        log("setVisible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        log("setEnable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void showTipNotification(String message) {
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
    public void showMessage(String message) {
        log("message: " + message);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shown.setParentPageId(getPageId());
        Host.shown(shown);
        log("showForm " + shown.describe());
    }

    @Override
    public void updateView(String key) {
        log("updateView " + key);
    }

    @Override
    public void invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, meta.operation(operateKey));
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            log("operation " + operateKey + " cancelled");
            return;
        }
        OperationResult result = execute(operate);
        log("operation " + operateKey + " (" + operate.getType() + "): " + (result.isSuccess() ? "success " + result.getSuccessPkIds() : "failed: " + result.getMessage()));
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
    }

    /** The standard operation on the store: save, submit and audit store the data, delete removes it. */
    protected OperationResult execute(FormOperate operate) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        String type = operate.getType();
        if ("save".equals(type) || "submit".equals(type) || "audit".equals(type)) {
            if (!"save".equals(type) && meta.fields.containsKey("billstatus")) {
                data.set("billstatus", "submit".equals(type) ? "B" : "C");
            }
            SaveServiceHelper.save(new DynamicObject[]{data});
            result.getSuccessPkIds().add(data.getPkValue());
        } else if ("delete".equals(type) && Store.delete(meta.entity, data.getPkValue())) {
            result.getSuccessPkIds().add(data.getPkValue());
        }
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
        log("close");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            parent.log("closedCallBack " + callBack.getActionId() + ": " + Store.print(returnData));
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fire(plugin -> {
                if (plugin.getClass().getName().equals(callBack.getClassName())) {
                    plugin.closedCallBack(event);
                }
            });
        }
    }

    @Override
    public IFormView getParentView() {
        return Host.view(parameter.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        log("sendFormAction " + view.getFormShowParameter().getFormId());
    }
}
