// Stand-in for the host's data model of a form: the data entity and its field values.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    void createNewData();
}
