// Stand-in for the recruitment base data's mutex service: a lock on an operation over a record is a tsc_mutex row of the store (entity, dataid, operation, user).
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TscMutexHelper {

    private static final String MUTEX = "tsc_mutex";

    /** The locks held on the operation over any of the records, each with its holder (user: id, name). */
    public static DynamicObject[] checkHasMutex(String entity, List<Long> dataIds, String operation) {
        List<String> keys = dataIds.stream().map(String::valueOf).collect(Collectors.toList());
        return BusinessDataServiceHelper.load(MUTEX, "user", new QFilter[] {new QFilter("entity", "=", entity),
            new QFilter("dataid", "in", keys), new QFilter("operation", "=", operation)});
    }

    /** Takes the lock for the current user; false, with the holder named in the message, when another holds it. */
    public static boolean requireMutex(String entity, Object dataId, String operation, StringBuilder message) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject[] held = checkHasMutex(entity, Collections.singletonList(toLong(dataId)), operation);
        if (held.length > 0 && held[0].getLong("user.id") != userId) {
            message.append(String.format(ResManager.loadKDString("%s正在编辑该记录。", "TscMutexHelper_0",
                "tsc-tsrbd-business"), held[0].getString("user.name")));
            return false;
        } else if (held.length > 0) {
            return true;
        }
        DynamicObject lock = BusinessDataServiceHelper.newDynamicObject(MUTEX);
        lock.set("entity", entity);
        lock.set("dataid", String.valueOf(dataId));
        lock.set("operation", operation);
        lock.set("user", BusinessDataServiceHelper.loadSingle(userId, "bos_user"));
        SaveServiceHelper.save(new DynamicObject[] {lock});
        return true;
    }

    /** Releases the current user's lock on the operation over the record. */
    public static boolean releaseMutex(String entity, Long dataId, String operation) {
        return DeleteServiceHelper.delete(MUTEX, new QFilter[] {new QFilter("entity", "=", entity),
            new QFilter("dataid", "=", String.valueOf(dataId)), new QFilter("operation", "=", operation),
            new QFilter("user", "=", RequestContext.get().getCurrUserId())}) > 0;
    }

    private static Long toLong(Object dataId) {
        return dataId == null ? null : Long.valueOf(dataId.toString());
    }
}
