// Stand-in for the host's operation service: runs an entity's standard operations on the store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Store;

public class OperationServiceHelper {

    private static final List<String> STANDARD = List.of("save", "submit", "audit", "delete");

    /** The operation on the stored objects of those ids. */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pkIds, OperateOption option) {
        DynamicObject[] objects = Arrays.stream(pkIds).map(pk -> BusinessDataServiceHelper.loadSingle(pk, entity))
            .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        return executeOperate(operationKey, entity, objects, option);
    }

    /**
     * The standard operation the key maps to in the entity's metadata (the key itself when it names
     * one, else donothing), refused when the metadata names a permission item for it ("permitems") that the user
     * lacks: each object gets billStatusAfter's billstatus where the entity has that field, then apply.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        String type = STANDARD.contains(operationKey) ? operationKey : "donothing";
        boolean billStatus = false;
        OperationResult result = new OperationResult();
        FormMeta meta = FormMeta.find(entity);
        // an entity with no metadata of its own runs the standard operation its key names
        if (meta != null) {
            String permItem = meta.permItems.get(operationKey);
            if (permItem != null && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "", entity, permItem)) {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("无“{0}”操作的权限。", "OperationServiceHelper_0", "bos-servicehelper", operationKey));
                return result;
            }
            type = meta.operations.containsKey(operationKey) ? meta.operation(operationKey) : type;
            billStatus = meta.fields.containsKey("billstatus");
        }
        for (DynamicObject object : objects) {
            String status = billStatusAfter(type);
            if (billStatus && status != null) {
                object.set("billstatus", status);
            }
            apply(type, entity, object, result);
        }
        return result;
    }

    /** The billstatus a standard operation leaves: submit B, audit C, unsubmit A; null where it sets none. */
    public static String billStatusAfter(String type) {
        return "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : "unsubmit".equals(type) ? "A" : null;
    }

    /** True for the standard operations that store their data: save, submit, audit and unsubmit. */
    public static boolean stores(String type) {
        return "save".equals(type) || "submit".equals(type) || "audit".equals(type) || "unsubmit".equals(type);
    }

    /** A standard operation on one object: a storing one saves it, delete removes it; the pk of what was done goes in the result. */
    public static void apply(String type, String entity, DynamicObject object, OperationResult result) {
        if (stores(type)) {
            SaveServiceHelper.save(new DynamicObject[]{object});
            result.getSuccessPkIds().add(object.getPkValue());
        } else if ("delete".equals(type) && Store.delete(entity, object.getPkValue())) {
            result.getSuccessPkIds().add(object.getPkValue());
        }
    }

    /** The operation plugins the form's metadata names for the key ("opplugins"), created for one run of it. */
    public static List<AbstractOperationServicePlugIn> opPlugins(FormMeta meta, String operationKey, OperateOption option) {
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : meta.opPlugins.getOrDefault(operationKey, List.of())) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create operation plugin " + className, e);
            }
        }
        return plugins;
    }

    /** After the operation: each plugin's endOperationTransaction, on the operation's data and result. */
    public static void endOperation(List<AbstractOperationServicePlugIn> plugins, String operationKey, DynamicObject[] objects, OperationResult result) {
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.setOperationResult(result);
            plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, objects));
        }
    }
}
