// Stand-in for the host's property collection of an entity type: the properties in ordinal order.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** The property of this name, or null. */
    public IDataEntityProperty get(String name) {
        return stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }
}
