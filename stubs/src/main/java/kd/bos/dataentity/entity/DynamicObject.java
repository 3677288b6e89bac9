// Stand-in for the host's DynamicObject: a schemaless, map-backed data object of one entity.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * A name that is not a property of its own is walked as a dotted path through references;
     * "ref_id" is the id of the reference "ref".
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.indexOf('.') < 0) {
            Object ref = name.endsWith("_id") ? values.get(name.substring(0, name.length() - 3)) : null;
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        int dot = name.indexOf('.');
        Object head = values.get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    /** The value at that place among the properties, in the order they were set. */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    /** A name new to the object also becomes a property of its type. */
    public void set(String name, Object value) {
        boolean added = !values.containsKey(name);
        values.put(name, value);
        if (added) {
            type.getProperties().addName(name);
        }
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public long getLong(int index) {
        return toLong(get(index));
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && QFilter.truth(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    /** An entry that holds no rows yet is created empty, as the host does. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            value = new DynamicObjectCollection(name);
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
