// Stand-in for the host's property collection of an entity type: the property names met so far, by ordinal.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** The property of that name, or null. */
    public IDataEntityProperty get(String name) {
        return stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    /** Adds a property of that name unless there is one. */
    public void addName(String name) {
        if (get(name) == null) {
            int ordinal = size();
            add(new IDataEntityProperty() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public int getOrdinal() {
                    return ordinal;
                }
            });
        }
    }
}
