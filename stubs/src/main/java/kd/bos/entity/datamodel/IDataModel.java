// Stand-in for the host's data model of a form: the data entity, its field values and its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {

    /** A header field's value, an entry field's value on its entry's current row, or an entry's rows. */
    Object getValue(String name);

    Object getValue(String name, int row);

    /** Sets a field (an entry field on its entry's current row) and fires propertyChanged. */
    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String name);

    void createNewData();

    /** Between beginInit and endInit values are set without events and do not count as changes. */
    void beginInit();

    void endInit();

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    /** The changed fields, as the host's prompt on close lists them. */
    String getChangeDesc();

    /** The stand-in's model lives in memory, so there is no server cache to update. */
    default void updateCache() {
    }
}
