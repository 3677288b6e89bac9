// Stand-in for the host's operation service: runs an entity's standard operations on the store.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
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
     * one, else donothing): save, submit and audit store the objects (submit and audit set a
     * billstatus field to B and C), delete removes them.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        String type = STANDARD.contains(operationKey) ? operationKey : "donothing";
        boolean billStatus = false;
        try {
            FormMeta meta = FormMeta.get(entity);
            type = meta.operations.containsKey(operationKey) ? meta.operation(operationKey) : type;
            billStatus = meta.fields.containsKey("billstatus");
        } catch (IllegalArgumentException e) {
            // an entity with no metadata of its own runs the standard operation its key names
        }
        OperationResult result = new OperationResult();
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
}
