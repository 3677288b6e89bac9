// Stand-in for the host's form data model: holds the form's data entity and its entries; setValue fires propertyChanged.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormMeta;

public class AbstractFormDataModel implements IDataModel {

    private final FormMeta meta;
    private final Consumer<Consumer<AbstractFormPlugin>> fire;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();
    private DynamicObject data;
    private boolean markedChanged;
    private int init;

    /** fire runs an event on the form's plugins. */
    public AbstractFormDataModel(FormMeta meta, Consumer<Consumer<AbstractFormPlugin>> fire) {
        this.meta = meta;
        this.fire = fire;
        this.data = new DynamicObject(meta.entity);
    }

    @Override
    public void createNewData() {
        load(meta.newData());
    }

    /**
     * The data the form shows holds each header field: one it lacks reads as its default (null where none is declared), a
     * decimal field as a BigDecimal, a multilingual field's text as its locale value.
     */
    public void load(DynamicObject loaded) {
        meta.fields.keySet().forEach(field -> {
            Object value = loaded.get(field);
            if (meta.entryOf.containsKey(field)) {
                return;
            }
            if (value == null) {
                loaded.set(field, meta.defaultValue(field));
            } else if (value instanceof Number && !(value instanceof BigDecimal) && "decimal".equals(meta.fieldType(field))) {
                loaded.set(field, new BigDecimal(value.toString()));
            } else if (value instanceof String && "multilang".equals(meta.fieldType(field))) {
                loaded.set(field, meta.convert(field, value));
            }
        });
        data = loaded;
        currentRows.clear();
        setDataChanged(false);
    }

    @Override
    public Object getValue(String name) {
        if (meta.entries.containsKey(name)) {
            return getEntryEntity(name);
        }
        String entry = meta.entryOf.get(name);
        return getValue(name, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = meta.entryOf.get(name);
        setValue(name, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject owner = owner(name, row);
        if (owner == null) {
            throw new IllegalArgumentException("no row " + row + " for " + name);
        }
        Object newValue = meta.convert(name, value);
        Object oldValue = owner.get(name);
        owner.set(name, newValue);
        if (!same(oldValue, newValue) && init == 0) {
            changed.add(name);
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(row, changeValue(name, newValue))});
            fire.accept(plugin -> plugin.propertyChanged(args));
        }
    }

    /** A multilingual field's change carries its language rows (here one, holding the text under the field's name). */
    private Object changeValue(String name, Object value) {
        if (!"multilang".equals(meta.fieldType(name))) {
            return value;
        }
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(name);
        rows.addNew().set(name, value);
        return rows;
    }

    /** Equal values, or base data of the same id. */
    private static boolean same(Object oldValue, Object newValue) {
        return Objects.equals(oldValue, newValue) || oldValue instanceof DynamicObject && newValue instanceof DynamicObject
            && Objects.equals(((DynamicObject) oldValue).getPkValue(), ((DynamicObject) newValue).getPkValue());
    }

    /** The header for a header field, else the entry row, or null when the row is not there. */
    private DynamicObject owner(String name, int row) {
        String entry = meta.entryOf.get(name);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The stub ignores includeEntry and returns the same object as getDataEntity(), with whatever
     * entry rows it already holds; in the host, true asks for the data entity with its entry rows
     * included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(meta.entity, meta.fields.keySet());
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDisplayName() {
                return meta.displayName(name);
            }
        };
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = meta.entries.get(entryKey);
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = getEntryEntity(parent);
        int parentRow = getEntryCurrentRowIndex(parent);
        return parentRow < parentRows.size() ? parentRows.get(parentRow).getDynamicObjectCollection(entryKey)
            : new DynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    private int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(meta.newRow(entryKey, entryKey));
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** New rows with the setter's values, set as data is loaded: no events. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] rows = batchCreateNewEntryRow(entryKey, setter.getRows().size());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = getEntryRowEntity(entryKey, rows[i]);
            setter.getRows().get(i).forEach((field, value) -> row.set(field, meta.convert(field, value)));
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        changed.add(entryKey);
        AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs(entryKey, new int[]{row});
        fire.accept(plugin -> plugin.afterDeleteRow(args));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public boolean getDataChanged() {
        return markedChanged || !changed.isEmpty();
    }

    /** Marks the data changed, or takes it as unchanged from here. */
    @Override
    public void setDataChanged(boolean dataChanged) {
        markedChanged = dataChanged;
        if (!dataChanged) {
            changed.clear();
        }
    }

    @Override
    public String getChangeDesc() {
        StringBuilder desc = new StringBuilder();
        changed.forEach(name -> desc.append(desc.length() == 0 ? "" : "，").append(meta.displayName(name)));
        return "单据头变动字段：" + desc;
    }
}
