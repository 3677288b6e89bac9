package kd.tsc.tsirm.common.constants.appfile;

/**
 * The states of an application file (its filestatus) and their captions.
 */
public enum AppFileStatusEnum {
    IN_PROCESS("A", "流程中"),
    ELIMINATED("B", "已淘汰");

    private final String value;
    private final String name;

    AppFileStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
