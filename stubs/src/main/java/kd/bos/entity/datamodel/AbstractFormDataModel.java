// Stand-in for the host's form data model: holds the form's data entity; setValue fires propertyChanged.
package kd.bos.entity.datamodel;

import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.FormMeta;

public class AbstractFormDataModel implements IDataModel {

    private final FormMeta meta;
    private final Consumer<PropertyChangedArgs> propertyChanged;
    private DynamicObject data;

    public AbstractFormDataModel(FormMeta meta, Consumer<PropertyChangedArgs> propertyChanged) {
        this.meta = meta;
        this.propertyChanged = propertyChanged;
        this.data = new DynamicObject(meta.entity);
    }

    @Override
    public void createNewData() {
        data = meta.newData();
    }

    public void load(DynamicObject loaded) {
        data = loaded;
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        Object newValue = meta.convert(name, value);
        Object oldValue = data.get(name);
        data.set(name, newValue);
        if (!Objects.equals(oldValue, newValue)) {
            propertyChanged.accept(new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(0, oldValue, newValue)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }
}
