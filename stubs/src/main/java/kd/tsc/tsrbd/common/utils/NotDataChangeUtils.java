// Stand-in for the recruitment base data's utility that keeps code-set fields out of the unsaved-change check.
package kd.tsc.tsrbd.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;

public class NotDataChangeUtils {

    /** Clears the change marks of these properties of the model's data; names the type lacks are skipped. */
    public static void setPropertyNotDataChanged(IDataModel model, String[] properties) {
        DynamicObject data = model.getDataEntity(true);
        for (String name : properties) {
            IDataEntityProperty property = data.getDataEntityType().getProperties().get(name);
            if (property != null) {
                data.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            }
        }
    }
}
