// Stand-in for the recruitment base data's kinds of labelled object, by the id of their base data row.
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {

    IN_RESUME(1020L);

    private final long id;

    LabelTagObjTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
