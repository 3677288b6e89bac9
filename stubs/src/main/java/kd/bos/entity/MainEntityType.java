// Stand-in for the host's main entity type: the entity name and the fields its metadata lists.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    /** fieldNames are the entity's fields, as its metadata lists them. */
    public MainEntityType(String name, Iterable<String> fieldNames) {
        super(name);
        fieldNames.forEach(getProperties()::addName);
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }
}
