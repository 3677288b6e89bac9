// Stand-in for the host's delete service: removes the matching objects from the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.rows(entity)) {
            if (QFilter.testAll(filters, row) && Store.delete(entity, row.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
