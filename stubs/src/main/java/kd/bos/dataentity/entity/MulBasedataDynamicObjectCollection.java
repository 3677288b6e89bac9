// Stand-in for the host's multi-basedata value: rows holding the referenced object under fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(String rowEntity) {
        super(rowEntity);
    }
}
