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
     * lacks: save, submit and audit store the objects (submit and audit set a
     * billstatus field to B and C), delete removes them.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        String type = STANDARD.contains(operationKey) ? operationKey : "donothing";
        boolean billStatus = false;
        OperationResult result = new OperationResult();
        try {
            FormMeta meta = FormMeta.get(entity);
            String permItem = meta.permItems.get(operationKey);
            if (permItem != null && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "", entity, permItem)) {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("无“{0}”操作的权限。", "OperationServiceHelper_0", "bos-servicehelper", operationKey));
                return result;
            }
            type = meta.operations.containsKey(operationKey) ? meta.operation(operationKey) : type;
            billStatus = meta.fields.containsKey("billstatus");
        } catch (IllegalArgumentException e) {
            // an entity with no metadata of its own runs the standard operation its key names
        }
        for (DynamicObject object : objects) {
            if ("save".equals(type) || "submit".equals(type) || "audit".equals(type)) {
                if (billStatus && !"save".equals(type)) {
                    object.set("billstatus", "submit".equals(type) ? "B" : "C");
                }
                SaveServiceHelper.save(new DynamicObject[]{object});
                result.getSuccessPkIds().add(object.getPkValue());
            } else if ("delete".equals(type) && Store.delete(entity, object.getPkValue())) {
                result.getSuccessPkIds().add(object.getPkValue());
            }
        }
        return result;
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
