// Stand-in for the host's data bound to an entry control: its rows.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {

    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
