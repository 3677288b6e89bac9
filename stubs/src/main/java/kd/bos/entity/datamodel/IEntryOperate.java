// Stand-in for the host's entry operations of a data model: entry rows by index, the current row, and batches of new rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IEntryOperate {

    /** The rows of an entry; a sub-entry's are those of its parent entry's current row. */
    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);

    /** Deletes a row and fires afterDeleteRow. */
    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);
}
