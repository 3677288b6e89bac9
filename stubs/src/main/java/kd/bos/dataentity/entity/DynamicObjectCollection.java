// Stand-in for the host's DynamicObjectCollection: the rows of an entry or a multi-basedata field.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String rowEntity;

    /** Rows of no named entity. */
    public DynamicObjectCollection() {
        this("entry");
    }

    public DynamicObjectCollection(String rowEntity) {
        this.rowEntity = rowEntity;
    }

    public DynamicObjectCollection(String rowEntity, Collection<DynamicObject> rows) {
        super(rows);
        this.rowEntity = rowEntity;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowEntity);
        add(row);
        return row;
    }
}
