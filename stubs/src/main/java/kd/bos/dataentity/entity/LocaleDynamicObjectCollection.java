// Stand-in for the host's multilingual field rows: one row per language, holding the text under the field's name.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    public LocaleDynamicObjectCollection(String rowEntity) {
        super(rowEntity);
    }
}
