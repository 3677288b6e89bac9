// Stand-in for the host's save service: objects are stored by id, new ones get an id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DynamicObject saved = Store.copy(object);
            Store.save(saved);
            object.set("id", saved.getPkValue());
        }
        return objects;
    }

    /** The operation of that key on the objects, as OperationServiceHelper runs it. */
    public static OperationResult saveOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entity, objects, option);
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
